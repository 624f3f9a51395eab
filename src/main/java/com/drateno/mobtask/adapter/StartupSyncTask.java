/*
 * Posted on the main thread 300 ms after the fragment is created, and does nothing without a
 * network. With an empty pending queue, it requests the task list at once. Otherwise it replays
 * the queue with the banner shown, and the handler requests the list afterwards.
 */
package com.drateno.mobtask.adapter;

import com.drateno.mobtask.util.AppUtils;

final class StartupSyncTask implements Runnable {
	
	final TaskListFragment fragment;
	StartupSyncTask(TaskListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		if (AppUtils.isNetworkAvailable(fragment.getActivity())) {
			if (fragment.pendingOpDao.count() <= 0) {
				fragment.userSession.getUid();
				String[] str = fragment.taskApi.mainTaskListRequest(fragment.loadedCount,
						fragment.pageSize);
				fragment.refreshing = true;
				fragment.startTaskWithCode(
						com.drateno.mobtask.api.ApiEndpoint.MAIN_TASK_LIST, str[0], str[1], 0);
			} else {
				fragment.syncTasks(true);
			}
		}
	}
}
