package com.drateno.mobtask.adapter;

import android.content.DialogInterface;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.util.AlarmScheduler;
import com.drateno.mobtask.util.AppUtils;

/**
 * edit or delete dialog confirm listener
 */
final class TaskEditOrDeleteListener implements DialogInterface.OnClickListener {

	final TaskDetailFragment owner;
	
	TaskEditOrDeleteListener(final TaskDetailFragment frag) {
		owner = frag;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// For delete state 1 or 2 the task is deleted; otherwise its status becomes 2 and the server
		// type "3". Offline, only the local change happens and nothing is sent later from here.
		dialog.cancel();
		final int taskType = owner.mainTask.getCount();
		final String taskId = owner.mainTask.getTaskId();
		
		if (taskType == 1 || taskType == 2) {
			owner.taskDao.deleteTask(taskId);
			if (AppUtils.isNetworkAvailable(owner.getActivity())) {
				final String[] keysContent = owner.taskApi.deleteTaskRequest(taskId);
				owner.startTaskWithCode(ApiEndpoint.DEL_TASK, keysContent[0], keysContent[1], 0);
			}
		} else {
			owner.taskDao.updateDeleteState(taskId, 2);
			if (AppUtils.isNetworkAvailable(owner.getActivity())) {
				final String[] keysContent = owner.taskApi.editTaskTypeRequest(taskId, "3");
				final SyncRequest info = new SyncRequest(owner.session.getUid(), "3", ApiEndpoint.EDIT_TASK_TYPE.ordinal(), taskId, "");
				owner.startTaskWithInfo(ApiEndpoint.EDIT_TASK_TYPE, keysContent[0], keysContent[1], info);
				// Expiry alarms are rescheduled only on the online path.
				AlarmScheduler.scheduleExpiryAlarms(owner.getActivity());
			}
		}
		
		// Result 201 and finish happen on both paths, whatever the network state.
		owner.getActivity().setResult(201);
		owner.getActivity().finish();
	}
}
