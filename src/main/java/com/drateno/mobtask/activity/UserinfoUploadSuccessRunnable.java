/*
 * Loads the uploaded avatar URL into the activity's avatarImage through Picasso with
 * ImageTransform; it is posted to the UI thread because Picasso's into requires the main thread.
 */
package com.drateno.mobtask.activity;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.util.ImageTransform;

final class UserinfoUploadSuccessRunnable implements Runnable {
	final UserinfoUploadTask owner;

	final String text;

	UserinfoUploadSuccessRunnable(UserinfoUploadTask owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	public final void run() {
		Picasso.with(owner.activity).load(text).transform(new ImageTransform())
				.into(owner.activity.avatarImage);
	}
}
