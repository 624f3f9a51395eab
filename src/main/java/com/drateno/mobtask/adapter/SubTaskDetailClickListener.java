/*
 * Opens the sub task detail screen from a tap on a sub task's title. It sends the same id, title,
 * time and name extras as the row listener, but puts the sub task's user id where that listener
 * puts the expiry. Without a login it opens the sign-in screen. TaskProgressAdapter attaches one
 * of these to each sub task title label.
 */
package com.drateno.mobtask.adapter;

import android.content.Intent;
import android.view.View;

import com.drateno.mobtask.activity.SignInActivity;
import com.drateno.mobtask.activity.SubTaskDetail;
import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.AppUtils;

final class SubTaskDetailClickListener implements android.view.View.OnClickListener
{

	SubTaskDetailClickListener(TaskProgressAdapter adapter, LocalTask localTask, Participant participant)
	{
		this.adapter = adapter;
		subTask = localTask;
		executor = participant;
	}

	@Override
	public final void onClick(View view)
	{
		if (!AppUtils.isLoggedIn(adapter.fragment.getActivity())) {
			adapter.fragment.getActivity().startActivity(
				new Intent(adapter.fragment.getActivity(), SignInActivity.class));
		} else {
			Intent intent = new Intent(adapter.fragment.getActivity(), SubTaskDetail.class);
			intent.putExtra("subtask_id", subTask.getTaskId());
			intent.putExtra("subtask_name", subTask.getTitle());
			intent.putExtra("subtask_note_name", executor == null ? "" : executor.displayName);
			intent.putExtra("subtask_exe_name", executor == null ? "" : executor.namePinyin);
			intent.putExtra("subtask_create_name", adapter.fragment.currentUser == null ? "" : adapter.fragment.currentUser.namePinyin);
			intent.putExtra("subtask_createnote_name", adapter.fragment.currentUser == null ? "" : adapter.fragment.currentUser.displayName);
			intent.putExtra("subtask_time", subTask.getTaskTime());
			// subtask_exeid is the sub task's getUserId. That is the same id the adapter compares
			// with the session uid to decide who gets a draggable seek bar.
			intent.putExtra("subtask_exeid", subTask.getUserId());
			adapter.fragment.getActivity().startActivity(intent);
		}
	}

	final LocalTask subTask;

	final TaskProgressAdapter adapter;

	final Participant executor;
}
