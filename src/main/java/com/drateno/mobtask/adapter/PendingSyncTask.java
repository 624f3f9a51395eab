/*
 * Replays the operations queued in TransactionDao to the server from a worker thread, one POST per
 * stored row. Each row's opCode is compared with ApiEndpoint ordinals to pick the URL and the
 * parameter builder. The outcome is recorded per sendType, and once all rows are sent, the
 * sendTypes recorded as successful are removed from the queue. For added tasks and subtasks, the
 * id and time from the reply replace the local ones in the task tables and in the queue. Message
 * 100 then asks the fragment's handler to request the task list.
 */
package com.drateno.mobtask.adapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.api.request.BaseHttpRequest;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.SyncRequest;

final class PendingSyncTask implements Runnable {
	final TaskListFragment fragment;
	PendingSyncTask(TaskListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void run() {
		TaskApi api = TaskApi.getInstance(fragment.getActivity());
		TransactionDao transactionDao = new TransactionDao(fragment.getActivity());
		// The count is read once, and rows are fetched by index from 0 to count - 1.
		int count = transactionDao.count();
		Map<Integer, Boolean> sendTypeToResultMap = new HashMap<Integer, Boolean>();

		for (int i = 0; i < count; i++) {
			SyncRequest mPending = transactionDao.getTransaction(i);
			// A null row is skipped and leaves no entry in the result map.
			if (mPending != null) {
				BaseHttpRequest baseHttpRequest = new BaseHttpRequest(fragment.getActivity());
				String urlString = "";
				String postParameters = "";
				String taskName;
				String expiry;

				if (mPending.opCode == com.drateno.mobtask.api.ApiEndpoint.ADD_TASK.ordinal()) {
					urlString = api.buildUrl(com.drateno.mobtask.api.ApiEndpoint.ADD_TASK);
					taskName = mPending.content;
					expiry = "0";
					// A queued task add sends content as the name, with expiry always "0".
					postParameters = api.taskNameExpiryParams(taskName, expiry);
				} else if (mPending.opCode == com.drateno.mobtask.api.ApiEndpoint.ADD_SUBTASK
						.ordinal()) {
					urlString = api.buildUrl(com.drateno.mobtask.api.ApiEndpoint.ADD_SUBTASK);
					String parentId = mPending.taskId;
					String uid = fragment.userSession.getUid();
					taskName = mPending.content;
					expiry = "0";
					postParameters = api.addSubtaskParams(parentId, uid, taskName, expiry);
				} else if (mPending.opCode == com.drateno.mobtask.api.ApiEndpoint.EDIT_TASK_PROGRESS
						.ordinal()) {
					urlString = api
							.buildUrl(com.drateno.mobtask.api.ApiEndpoint.EDIT_TASK_PROGRESS);
					// For progress edits, taskName and expiry only carry taskId and content into
					// progressParams.
					taskName = mPending.taskId;
					expiry = mPending.content;
					postParameters = api.progressParams(taskName, expiry);
				} else if (mPending.opCode == com.drateno.mobtask.api.ApiEndpoint.EDIT_SUBTASK_PROGRESS
						.ordinal()) {
					urlString = api
							.buildUrl(com.drateno.mobtask.api.ApiEndpoint.EDIT_SUBTASK_PROGRESS);
					// Subtask progress takes its id from parentId rather than taskId.
					taskName = mPending.parentId;
					expiry = mPending.content;
					postParameters = api.progressUpdateParams(taskName, expiry);
				} else if (mPending.opCode == com.drateno.mobtask.api.ApiEndpoint.EDIT_TASK_TYPE
						.ordinal()) {
					urlString = api.buildUrl(com.drateno.mobtask.api.ApiEndpoint.EDIT_TASK_TYPE);
					taskName = mPending.taskId;
					expiry = mPending.content;
					postParameters = api.taskStateParams(taskName, expiry);
				}
				String response = baseHttpRequest.postRequest(urlString, postParameters);

				// A null or empty reply counts as a failure for this row's sendType.
				if (response == null || response.equals("")) {
					// put overwrites, so the last row with a given sendType decides its outcome.
					// For example, if two rows with sendType 7 fail and then succeed, 7 maps to
					// true and is deleted.
					sendTypeToResultMap.put(mPending.sendType, false);
				} else {
					sendTypeToResultMap.put(mPending.sendType, true);

					if ((mPending.opCode == com.drateno.mobtask.api.ApiEndpoint.ADD_TASK
							.ordinal())
							|| (mPending.opCode == com.drateno.mobtask.api.ApiEndpoint.ADD_SUBTASK
									.ordinal())) {
						String newMainTaskId;
						String mainTaskTime;
						// Fresh DAOs are built here on the worker thread instead of using the
						// fragment's.
						TaskDao taskDao = new TaskDao(fragment.getActivity());
						SubtaskDao subTaskDao = new SubtaskDao(fragment.getActivity());

						try {
							JSONObject json = new JSONObject(response);
							// The code arrives as a string. If it is missing, optString gives ""
							// and parseInt throws, which skips the id update below.
							if (Integer.parseInt(json.optString("code")) == 200
									&& json.has("data")) {
								JSONObject data = json.getJSONObject("data");

								// If task_id is missing, "0" is stored as the new id.
								newMainTaskId = data.has("task_id") ? data.getString("task_id") : "0";
								mainTaskTime = "0";

								if (data.has("task_time")) {
									mainTaskTime = data.getString("task_time");
								}

								if (mPending.opCode == com.drateno.mobtask.api.ApiEndpoint.ADD_TASK
										.ordinal()) {
									// mPending.taskId is the local id being replaced. Rows are
									// fetched one at a time, so queue rows after this one are read
									// after updateMainTaskId has rewritten the queue.
									taskDao.updateTime(newMainTaskId, mPending.taskId,
											mainTaskTime);
									transactionDao.updateMainTaskId(newMainTaskId, mPending.taskId);
								} else {
									// Subtasks are keyed by parentId here, matching how their
									// progress rows are sent.
									subTaskDao.updateIdAndTime(newMainTaskId, mPending.parentId,
											mainTaskTime);
									transactionDao.updateSubTaskId(newMainTaskId, mPending.parentId);
								}
							}
						} catch (JSONException | NumberFormatException e) {
							// A parse failure is only printed. The sendType was already marked
							// successful because the reply was non-empty.
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Only sendTypes mapped to true are deleted. Failed ones stay queued for the next sync.
		Iterator<Integer> mapIterator = sendTypeToResultMap.keySet().iterator();
		while (mapIterator.hasNext()) {
			int sendType = mapIterator.next();
			if (sendTypeToResultMap.get(sendType)) {
				transactionDao.deleteTransaction(sendType);
			}
		}

		// Sent whatever the outcome, so the list is requested even if every row failed.
		fragment.handler.sendEmptyMessage(100);
	}
}
