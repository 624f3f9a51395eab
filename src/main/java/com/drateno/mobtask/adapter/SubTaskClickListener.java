/*
 * Opens the sub task detail screen when a sub task row is tapped. It passes the sub task's id,
 * title, time and expiry as extras, together with the names of its assignee and of the fragment's
 * current user. Without a login it opens the sign-in screen instead. TaskProgressAdapter attaches
 * one of these to each sub task row layout.
 */
package com.drateno.mobtask.adapter;

import android.content.Intent;
import android.view.View;

import com.drateno.mobtask.activity.SignInActivity;
import com.drateno.mobtask.activity.SubTaskDetail;
import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.AppUtils;

final class SubTaskClickListener implements android.view.View.OnClickListener
{

	SubTaskClickListener(TaskProgressAdapter adapter, LocalTask localTask, Participant participant)
	{
		this.adapter = adapter;
		subTask = localTask;
		executor = participant;
	}

	@Override
	public final void onClick(View view)
	{
		if (AppUtils.isLoggedIn(adapter.fragment.getActivity()))
		{
			Intent intent = new Intent(adapter.fragment.getActivity(), SubTaskDetail.class);
			intent.putExtra("subtask_id", subTask.getTaskId());
			intent.putExtra("subtask_name", subTask.getTitle());
			// A missing participant or current user gives empty strings rather than nulls, so the
			// detail screen gets a string under each of the four name keys.
			intent.putExtra("subtask_note_name", executor == null ? "" : executor.displayName);
			intent.putExtra("subtask_exe_name", executor == null ? "" : executor.namePinyin);
			intent.putExtra("subtask_create_name", adapter.fragment.currentUser == null ? "" : adapter.fragment.currentUser.namePinyin);
			intent.putExtra("subtask_createnote_name", adapter.fragment.currentUser == null ? "" : adapter.fragment.currentUser.displayName);
			intent.putExtra("subtask_time", subTask.getTaskTime());
			intent.putExtra("task_expiry_time", subTask.getExtra());
			adapter.fragment.getActivity().startActivity(intent);
		} else
		{
			Intent signInIntent = new Intent(adapter.fragment.getActivity(), SignInActivity.class);
			adapter.fragment.startActivity(signInIntent);
		}
	}

	final LocalTask subTask;
	final TaskProgressAdapter adapter;
	final Participant executor;
}
