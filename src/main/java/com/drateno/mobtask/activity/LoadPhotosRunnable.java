/*
 * Runs off the UI thread to fill TalkCheckPhoto.photoPaths with the file paths of device images.
 * When the list is filled it notifies the activity's handler with an empty message 0, so the grid
 * can be built on the handler's thread.
 */
package com.drateno.mobtask.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

final class LoadPhotosRunnable implements Runnable {

	final TalkCheckPhoto activity;

	LoadPhotosRunnable(TalkCheckPhoto photoActivity) {
		activity = photoActivity;
	}

	public final void run() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		ContentResolver cr = activity.getContentResolver();
		String[] args = { "image/jpeg", "image/png" };
		// Selects rows whose MIME type is JPEG or PNG, newest modified first. Paths are appended
		// in that order, so the grid shows the latest images first.
		Cursor cursor = cr.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", args,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");

		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			activity.photoPaths.add(path);
		}
		cursor.close();

		activity.handler.sendEmptyMessage(0);
	}

}
