/*
 * Uploads one picked image on its own thread and records the outcome on the chat entry at the
 * given position. The URL is the SEND_MESSAGE endpoint from TaskApi plus the task id and an image
 * name built from the file name. A non-null reply from FileUploader.uploadImage sets the entry's
 * status to 1 and a null reply sets 0; only the in-memory entry changes. Send state is then reset
 * to 0, and NotifyAdapterRunnable is posted to the UI thread.
 */
package com.drateno.mobtask.adapter;

import android.app.Activity;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.api.request.FileUploader;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.util.AppUtils;

import java.io.File;

final class SendImageRunnable implements Runnable {
	final TalkFragment fragment;
	final String filePath;
	final int position;

	SendImageRunnable(TalkFragment talkFragment, String path, int index) {
		super();
		fragment = talkFragment;
		filePath = path;
		position = index;
	}

	public final void run() {
		File file = new File(filePath);
		String url = TaskApi.getInstance(
				fragment.getActivity()).buildUrl(ApiEndpoint.SEND_MESSAGE)
				+ "&task_id=" + fragment.taskId + "&image_name=" + AppUtils.toMd5(file.getName().getBytes()) + ".jpg";
		String response = FileUploader.uploadImage(url, file);
		// The position is checked against the current list size, since the list may have been
		// reloaded during the upload; an out-of-range position drops the result.
		if (position <= fragment.messages.size() - 1) {
			if (response != null) {
				((UserProfile) fragment.messages.get(position)).setStatus(1);
			} else {
				((UserProfile) fragment.messages.get(position)).setStatus(0);
			}
			((UserProfile) fragment.messages.get(position)).setSendState(0);
			// A fragment that has left its activity (the user closed the chat) has no list to refresh.
			Activity activity = fragment.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new NotifyAdapterRunnable(this));
			}
		}
	}
}
