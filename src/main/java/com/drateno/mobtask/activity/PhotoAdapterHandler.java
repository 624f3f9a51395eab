/*
 * Handler that, on any message, builds a new PhotoGridAdapter over the activity's current
 * photoPaths and sets it on the grid view, replacing any earlier adapter.
 */
package com.drateno.mobtask.activity;

import android.os.Handler;
import android.os.Message;

final class PhotoAdapterHandler extends Handler {

	final TalkCheckPhoto activity;

	PhotoAdapterHandler(TalkCheckPhoto photoActivity) {
		activity = photoActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.photoAdapter = new PhotoGridAdapter(activity);
		activity.gridView.setAdapter(activity.photoAdapter);
	}

}
