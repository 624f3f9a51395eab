/*
 * Drives the main task's seek bar in the header row. While the thumb moves it only rewrites the
 * percent label. On release it stores the value locally, sends it to the server and rebinds the
 * list. All the state it touches lives on the adapter's fragment, whose mainTaskId names the task.
 */
package com.drateno.mobtask.adapter;

import android.widget.SeekBar;
import android.widget.TextView;

import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.api.ApiEndpoint;

final class ProgressChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener
{

	ProgressChangeListener(TaskProgressAdapter adapter, TextView textView)
	{
		this.adapter = adapter;
		percent = textView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		percent.setText(progress + "%");
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		adapter.fragment.taskDao.updateProgress(adapter.fragment.mainTaskId, seekBar.getProgress());
		percent.setText(seekBar.getProgress() + "%");
		adapter.fragment.taskDao.updateLastProgress(adapter.fragment.mainTaskId, seekBar.getProgress());
		String progress = String.valueOf(seekBar.getProgress());
		String params[] = adapter.fragment.taskApi.editTaskProgressRequest(adapter.fragment.mainTaskId, progress);
		String userId = adapter.fragment.session.getUid();
		// The endpoint travels as the enum's ordinal, so its meaning depends on the order of
		// ApiEndpoint's constants.
		int endpoint = ApiEndpoint.EDIT_TASK_PROGRESS.ordinal();
		String taskId = adapter.fragment.mainTaskId;
		// The sub task id is left empty because this change is for the main task itself.
		SyncRequest syncRequest = new SyncRequest(
				userId,
				progress,
				endpoint,
				taskId, "");
		adapter.fragment.startTaskWithInfo(ApiEndpoint.EDIT_TASK_PROGRESS, params[0], params[1], syncRequest);
		adapter.notifyDataSetChanged();
	}

	final TextView percent;
	final TaskProgressAdapter adapter;
}
