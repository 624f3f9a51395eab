/*
 * Hides the main task. The dialog closes, a hide request goes to the server, the local row gets
 * delete state 3, and the activity finishes.
 */
package com.drateno.mobtask.adapter;

import android.content.DialogInterface;

import com.drateno.mobtask.api.ApiEndpoint;

/**
 * hide main task listener
 */
final class HideMainTaskListener implements DialogInterface.OnClickListener {

	final TaskDetailFragment owner;
	
	HideMainTaskListener(final TaskDetailFragment frag) {
		owner = frag;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		final String[] keysContent = owner.taskApi.hideMainTaskRequest(owner.mainTaskId);
		owner.startTaskWithCode(ApiEndpoint.HIDE_MAIN_TASK, keysContent[0], keysContent[1], 1);
		// The local state changes right after the request starts, without waiting for the server's
		// reply.
		owner.taskDao.updateDeleteState(owner.mainTaskId, 3);
		owner.getActivity().finish();
	}

}
