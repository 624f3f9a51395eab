/*
 * Runs off the main thread for SyncClickListener and posts the task id with state "1" to the
 * EDIT_TASK_TYPE endpoint. Message 101 reaches the host handler whether or not a response came
 * back.
 */
package com.drateno.mobtask.adapter;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.api.request.BaseHttpRequest;

final class SyncRunnable implements Runnable {

    final SyncClickListener listener;

    SyncRunnable(SyncClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        TaskApi api = TaskApi.getInstance(listener.adapter.host.getActivity());

        BaseHttpRequest request = new BaseHttpRequest(listener.adapter.host.getActivity());
        String param = TaskApi.taskStateParams(listener.task.getTaskId(),"1");
        String res = request.postRequest(api.buildUrl(ApiEndpoint.EDIT_TASK_TYPE), param);
        // Any non-null response counts as success; its content is not inspected before the local
        // row is updated.
        if (res != null) {
            listener.adapter.host.taskDao.updateDeleteState(listener.task.getTaskId(), 0);
        }
        listener.adapter.host.handler.sendEmptyMessage(101);
    }

}
