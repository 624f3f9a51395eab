/*
 * Runs on the UI thread after a background image upload, redrawing the chat list and scrolling it
 * to the last message.
 */
package com.drateno.mobtask.adapter;

final class NotifyAdapterRunnable implements Runnable {
	final SendImageRunnable sendTask;

	NotifyAdapterRunnable(SendImageRunnable sendImageRunnable) {
		sendTask = sendImageRunnable;
	}

	public final void run() {
		if (sendTask.fragment.adapter != null) {
			sendTask.fragment.adapter.notifyDataSetChanged();
		}
		sendTask.fragment.commentList
				.setSelection(sendTask.fragment.messages.size());
	}
}
