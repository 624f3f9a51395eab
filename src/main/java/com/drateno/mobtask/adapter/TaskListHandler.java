/*
 * Runs on the looper it was created on and reacts to codes posted by worker tasks. Code 100, sent
 * after PendingSyncTask, requests the task list at loadedCount and pageSize, sets refreshing and
 * dismisses the sync banner. Code 101, sent after BatchEditTask, closes the wait dialog, unchecks
 * every row and reloads the current filter. Any other code is ignored.
 */
package com.drateno.mobtask.adapter;

import android.os.Handler;
import android.os.Message;

final class TaskListHandler extends Handler {
	final TaskListFragment fragment;
	TaskListHandler(TaskListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		default:
			break;
		case 100:
			fragment.userSession.getUid();
			String[] str = fragment.taskApi
					.mainTaskListRequest(fragment.loadedCount, fragment.pageSize);
			fragment.refreshing = true;
			fragment.startTaskWithCode(com.drateno.mobtask.api.ApiEndpoint.MAIN_TASK_LIST, str[0],
					str[1], 0);
			if (fragment.loadingPopup != null)
				fragment.loadingPopup.dismiss();
			break;
		case 101:
			if (fragment.progressDialog != null) {
				fragment.progressDialog.dismiss();
			}
			fragment.allChecked = true;
			fragment.toggleSelectAll();
			fragment.tasks = fragment.taskDao.getTasksByDeleteState(fragment.currentFilter);
			if (fragment.adapter != null) {
				fragment.adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
