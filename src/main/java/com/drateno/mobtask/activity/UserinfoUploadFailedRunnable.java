/*
 * Shows a short upload_failed toast; UserinfoUploadTask posts it with runOnUiThread, so it appears
 * on the UI thread whatever thread ran the upload.
 */
package com.drateno.mobtask.activity;

import android.widget.Toast;

import com.drateno.mobtask.R;

final class UserinfoUploadFailedRunnable implements Runnable {
	final UserinfoUploadTask owner;

	UserinfoUploadFailedRunnable(UserinfoUploadTask owner) {
		this.owner = owner;
	}

	public final void run() {
		Toast.makeText(owner.activity, owner.activity
				.getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
	}
}
