package com.drateno.mobtask.activity;

import android.content.DialogInterface;

final class SubTaskDescChoiceListener implements DialogInterface.OnClickListener {

	final SubTaskAddDesc desc;

	SubTaskDescChoiceListener(SubTaskAddDesc subTaskAddDesc) {
		desc = subTaskAddDesc;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Item 0 takes a photo and item 1 opens the gallery, so this order must match the dialog's
		// item list. Other indexes do nothing.
		switch (which) {
		case 0:
			SubTaskAddDesc.takePhoto(desc);
			break;
		case 1:
			SubTaskAddDesc.openGallery(desc);
			break;
		}
	}

}
