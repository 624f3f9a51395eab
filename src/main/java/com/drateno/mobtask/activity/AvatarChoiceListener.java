/*
 * Avatar source dialog for the user info screen: it first creates a fresh file on external storage
 * for the new avatar, then starts the camera for item 0 or the square-crop picker for item 1.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

final class AvatarChoiceListener implements DialogInterface.OnClickListener {
	final UserinfoActivity activity;
	
	AvatarChoiceListener(final UserinfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Both choices end in avatarFile, which onActivityResult uploads.
		activity.avatarFile = new File(Environment.getExternalStorageDirectory(), UserinfoActivity.newAvatarFileName(activity));
		// Any other index starts nothing, though avatarFile has already been replaced.
		switch (which) {
		case 0:
			UserinfoActivity.startCamera(activity);
			break;
		case 1:
			AvatarSourceListener.pickSquare(activity, activity.avatarFile);
			break;
		}
	}
}
