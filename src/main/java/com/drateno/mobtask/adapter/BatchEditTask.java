/*
 * Runs on a worker thread and applies the batch delete to the list rows checked in
 * TaskListFragment, then tells the fragment's handler it is done. For each checked row created by
 * the current user, it posts DEL_TASK and, on a non-null reply, removes the task and its subtasks
 * locally. Rows created by others are only marked locally.
 */
package com.drateno.mobtask.adapter;

import android.util.SparseBooleanArray;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.api.request.BaseHttpRequest;
import com.drateno.mobtask.model.TaskRecord;

final class BatchEditTask implements Runnable {
	final TaskListFragment fragment;
	/**
	 * Positions come from the list view and index fragment.tasks the same way; a position absent
	 * from the array reads as false.
	 */
	final SparseBooleanArray checked;
	final int mode;
	
	BatchEditTask(TaskListFragment fragment, SparseBooleanArray checked) {
		this.fragment =fragment;
		this.checked =checked;
		// The constructor fixes mode at -1, so run takes the delete branch.
		this.mode=-1;
	}


	@Override
	public final void run() {
		TaskApi api = TaskApi.getInstance(fragment.getActivity());
		BaseHttpRequest httpRequest = new BaseHttpRequest(fragment.getActivity());

		for (int i = 0; i < fragment.tasks.size(); i++) {
			if (checked.get(i)&&fragment.tasks.size()>i) {
				String taskId = ((TaskRecord) fragment.tasks.get(i)).getTaskId();
				if(mode==1){
					String params = api.taskStateParams(taskId, "1");
					String result = httpRequest.postRequest(
							api.buildUrl(ApiEndpoint.EDIT_TASK_TYPE), params);
					// A null reply leaves the local row as it was.
					if (result != null) {
						fragment.taskDao.updateDeleteState(taskId, 0);
					}
				}else if(mode==-1){
					if (((TaskRecord) fragment.tasks.get(i)).getCreatorId().equals(
							fragment.userSession.getUid())) {
						String params = api.taskIdOnlyParams(taskId);
						String result = httpRequest.postRequest(
								api.buildUrl(ApiEndpoint.DEL_TASK), params);
						if (result != null) {
							fragment.taskDao.deleteTask(taskId);
							fragment.subTaskDao.deleteByTask(taskId);
						}
					}else{
						// No request is sent for rows created by another user; they only get
						// delete state 3 in the local table.
						fragment.taskDao.updateDeleteState(taskId, 3);
					}
				}
			}
		}

		// Message 101 makes TaskListHandler close the wait dialog, uncheck every row and reload
		// the list. It is sent even when every request failed.
		fragment.handler.sendEmptyMessage(101);
	}
}
