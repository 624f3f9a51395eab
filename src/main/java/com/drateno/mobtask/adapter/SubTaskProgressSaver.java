/*
 * Saves a sub task's new progress once a drag ends. It writes the seek bar value to subTaskDao,
 * then has the fragment send an edit-subtask-progress request that carries both the main task id
 * and the sub task id. SubTaskSeekListener calls run directly, so it runs on the calling thread.
 */
package com.drateno.mobtask.adapter;

import android.widget.SeekBar;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.SyncRequest;

final class SubTaskProgressSaver implements Runnable
{

	SubTaskProgressSaver(SubTaskSeekListener subTaskSeekListener, SeekBar seekBar)
	{
		seekListener = subTaskSeekListener;
		progressBar = seekBar;
	}

	@Override
	public final void run()
	{
		// Unlike taskDao.updateProgress, this call takes the progress first and the id second.
		seekListener.adapter.fragment.subTaskDao.updateProgress(progressBar.getProgress(), seekListener.subTask.getTaskId());
		String progress = String.valueOf(progressBar.getProgress());
		String subTaskId = seekListener.subTask.getTaskId();
		String params[] = seekListener.adapter.fragment.taskApi.editTaskProgressRequest(subTaskId, progress);
		String userId = seekListener.adapter.fragment.session.getUid();
		int endpoint = ApiEndpoint.EDIT_SUBTASK_PROGRESS.ordinal();
		String mainTaskId = seekListener.adapter.fragment.mainTaskId;
		SyncRequest syncRequest = new SyncRequest(userId, progress, endpoint, mainTaskId, subTaskId);
		seekListener.adapter.fragment.startTaskWithInfo(ApiEndpoint.EDIT_SUBTASK_PROGRESS, params[0], params[1], syncRequest);
	}

	final SubTaskSeekListener seekListener;

	final SeekBar progressBar;
}
