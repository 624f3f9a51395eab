/*
 * Handles the delete button on one task row, always leaving select mode first. If the user is
 * signed in, it shows a wait dialog on the host and runs SyncRunnable on a new thread.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;

final class SyncClickListener implements View.OnClickListener {

    final TaskListAdapter adapter;
    final TaskRecord task;

    SyncClickListener(TaskListAdapter adapter, TaskRecord task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        adapter.host.exitSelectMode();
        if (AppUtils.isLoggedIn(adapter.host.getActivity())) {
            adapter.host.progressDialog = DialogUtils.createWaitDialog(adapter.host.getActivity());
            adapter.host.progressDialog.show();
            new Thread(new SyncRunnable(this)).start();
        } else {
            // When signed out, only the local row is updated and message 101 goes out at once,
            // with no server call.
            adapter.host.taskDao.updateDeleteState(task.getTaskId(), 0);
            adapter.host.handler.sendEmptyMessage(101);
        }
    }

}
