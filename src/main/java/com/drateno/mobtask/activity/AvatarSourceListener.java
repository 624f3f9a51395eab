/*
 * Two-choice avatar dialog for the contact detail screen, plus the picker intent builder that
 * AvatarChoiceListener also calls; unlike that listener, this one reuses the activity's current
 * avatarFile instead of creating a new one.
 */
package com.drateno.mobtask.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class AvatarSourceListener implements DialogInterface.OnClickListener {
	final ContactsDetailActivity activity;
	
	AvatarSourceListener(final ContactsDetailActivity activity) {
		this.activity = activity;
	}

	/** Picks an image and crops it square into file (request code 3). */
	static void pickSquare(Activity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The cropped result goes to this file rather than into the result data, so the caller
		// reads file in onActivityResult for request code 3.
		intent.putExtra("output", Uri.fromFile(file));
		activity.startActivityForResult(intent, 3);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			ContactsDetailActivity.startCamera(activity);
			break;
		case 1:
			pickSquare(activity, activity.avatarFile);
			break;
		}
	}
}
