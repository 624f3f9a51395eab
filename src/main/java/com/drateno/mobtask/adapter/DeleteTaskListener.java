/*
 * Deletes one subtask chosen through a confirmation dialog. Offline, the row is removed from the
 * local table and the list is refreshed; online, a delete request goes to the server instead.
 */
package com.drateno.mobtask.adapter;

import android.content.DialogInterface;
import android.view.View;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.util.AlarmScheduler;
import com.drateno.mobtask.util.AppUtils;

/**
 * delete task listener
 */
final class DeleteTaskListener implements DialogInterface.OnClickListener {

	final TaskDetailFragment owner;
	final View view;
	
	DeleteTaskListener(final TaskDetailFragment frag, final View view) {
		owner = frag;
		this.view = view;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		// The clicked view's tag must be an Integer holding the subtask's position in
		// owner.subTasks, and that element must be a LocalTask.
		final LocalTask task = (LocalTask) owner.subTasks.get((Integer) view.getTag());
		owner.pendingDeleteId = task.getTaskId();
		if (!AppUtils.isNetworkAvailable(owner.getActivity())) {
			owner.subTaskDao.deleteById(owner.pendingDeleteId);
			owner.refreshData();
		} else {
			// deleteTaskRequest returns the url first and the params second; mode 1 is passed on
			// to the request task.
			final String[] keysContent = owner.taskApi.deleteTaskRequest(task.getTaskId());
			if (AppUtils.isNetworkAvailable(owner.getActivity())) {
				owner.startTaskWithCode(ApiEndpoint.DEL_TASK, keysContent[0], keysContent[1], 1);
				AlarmScheduler.scheduleExpiryAlarms(owner.getActivity());
			}
		}
	}

}
