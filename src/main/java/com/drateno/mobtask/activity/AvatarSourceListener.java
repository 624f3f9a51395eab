package com.drateno.mobtask.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AvatarSourceListener implements DialogInterface.OnClickListener {
	final ContactsDetailActivity activity;
	
	AvatarSourceListener(final ContactsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			ContactsDetailActivity.startCamera(activity);
			break;
		case 1:
			// Picks an image and crops it square into avatarFile (request code 3).
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("output", Uri.fromFile(activity.avatarFile));
			activity.startActivityForResult(intent, 3);
			break;
		}
	}
}
