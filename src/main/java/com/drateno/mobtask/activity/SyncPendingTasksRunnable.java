/*
 * Runs off the UI thread during sign-in and replays queued offline operations to the server, one
 * POST per stored transaction. Each operation code selects an endpoint and its parameters. For
 * created tasks and subtasks, the id and time the server returns are written back to the local
 * tables. Transactions are deleted by sendType after the loop, and message 100 is always sent at
 * the end so SignInHandler can continue.
 */
package com.drateno.mobtask.activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.api.request.BaseHttpRequest;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.SyncRequest;

final class SyncPendingTasksRunnable implements Runnable {

    final SignInActivity activity;

    SyncPendingTasksRunnable(final SignInActivity signInActivity) {
        activity = signInActivity;
    }

    public final void run() {
        TaskApi api = TaskApi.getInstance(activity);
        TransactionDao transactionDao = new TransactionDao(
                activity);
        // Transactions are read by index from 0 to count - 1, and a null entry is skipped.
        int count = transactionDao.count();
        HashMap<Integer, Boolean> results = new HashMap<>();

        for (int i = 0; i < count; i++) {
            SyncRequest request = transactionDao
                    .getTransaction(i);
            if (request != null) {
                BaseHttpRequest baseRequest = new BaseHttpRequest(
                        activity);

                String url = "";
                String params = "";
                // opCode holds an ApiEndpoint ordinal. An unmatched code leaves url and params as
                // "", and the POST is still made with them.
                if (request.opCode == ApiEndpoint.ADD_TASK
                        .ordinal()) {
                    url = api.buildUrl(ApiEndpoint.ADD_TASK);
                    params = TaskApi.taskNameExpiryParams(
                            request.content, "0");
                } else if (request.opCode == ApiEndpoint.ADD_SUBTASK
                        .ordinal()) {
                    url = api.buildUrl(ApiEndpoint.ADD_SUBTASK);
                    params = TaskApi.addSubtaskParams(
                            request.taskId,
                            activity.userPrefs
                                    .getUid(),
                            request.content,
                            "0");
                } else if (request.opCode == ApiEndpoint.EDIT_TASK_PROGRESS
                        .ordinal()) {
                    url = api.buildUrl(ApiEndpoint.EDIT_TASK_PROGRESS);
                    params = TaskApi.progressParams(
                            request.taskId,
                            request.content);
                } else if (request.opCode == ApiEndpoint.EDIT_SUBTASK_PROGRESS
                        .ordinal()) {
                    url = api.buildUrl(ApiEndpoint.EDIT_SUBTASK_PROGRESS);
                    params = TaskApi.progressUpdateParams(
                            request.parentId,
                            request.content);
                } else if (request.opCode == ApiEndpoint.EDIT_TASK_TYPE
                        .ordinal()) {
                    url = api.buildUrl(ApiEndpoint.EDIT_TASK_TYPE);
                    params = TaskApi.taskStateParams(
                            request.taskId,
                            request.content);
                }

                // This is a blocking network call, so the runnable must not run on the UI thread.
                String response = baseRequest.postRequest(url,
                        params);

                // Any non-empty response counts as success for this sendType, whatever the
                // server's code field says.
                if (response != null && !response.equals("")) {
                    results.put(request.sendType, true);

                    if (request.opCode == ApiEndpoint.ADD_TASK
                            .ordinal()
                            || request.opCode == ApiEndpoint.ADD_SUBTASK
                                    .ordinal()) {
                        TaskDao taskDao = new TaskDao(
                                activity);
                        SubtaskDao subTaskDao = new SubtaskDao(
                                activity);
                        try {
                            JSONObject jo = new JSONObject(
                                    response);
                            // A missing code makes optString return "", so parseInt throws
                            // NumberFormatException. It is caught below and the local ids are left
                            // unchanged.
                            int code = Integer.parseInt(
                                    jo.optString("code"));
                            if (code == 200) {
                                if (jo.has("data")) {
                                    JSONObject data = jo.getJSONObject("data");
                                    // Missing task_id or task_time fields default to "0".
                                    String id = "0";
                                    if (data.has("task_id")) {
                                        id = data
                                                .getString("task_id");
                                    }
                                    String time = "0";
                                    if (data.has("task_time")) {
                                        time = data
                                                .getString("task_time");
                                    }
                                    // A new task is matched by request.taskId and a new subtask by
                                    // request.parentId. Each pairs that local value with the
                                    // server id in both its own table and the transaction table.
                                    if (request.opCode == ApiEndpoint.ADD_TASK
                                            .ordinal()) {
                                        taskDao.updateTime(
                                                id,
                                                request.taskId,
                                                time);
                                        transactionDao
                                                .updateMainTaskId(
                                                        id,
                                                        request.taskId);
                                    } else {
                                        subTaskDao
                                                .updateIdAndTime(
                                                        id,
                                                        request.parentId,
                                                        time);
                                        transactionDao
                                                .updateSubTaskId(
                                                        id,
                                                        request.parentId);
                                    }
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    results.put(request.sendType, false);
                }
            }

        }

        // Only the last outcome per sendType counts. Example: sendType 1 succeeds, sendType 2
        // fails, then another sendType 1 fails, giving {1: false, 2: false}, so nothing is
        // deleted.
        for (int type : results.keySet()) {
            if (results.get(type)) {
                transactionDao.deleteTransaction(type);
            }
        }

        // Sent even when every request failed, so sign-in always moves on to MainActivity.
        activity.handler.sendEmptyMessage(100);

    }

}
