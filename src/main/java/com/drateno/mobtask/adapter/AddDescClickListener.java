/*
 * Opens the add-description screen for one sub task when that row's SeekBarTipView fires its done
 * action, or the sign-in screen when AppUtils.isLoggedIn reports no login. TaskProgressAdapter
 * builds one of these for each sub task row.
 */
package com.drateno.mobtask.adapter;

import android.content.Intent;

import com.drateno.mobtask.activity.SignInActivity;
import com.drateno.mobtask.activity.SubTaskAddDesc;
import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.view.SeekBarTipDoneListener;

final class AddDescClickListener implements SeekBarTipDoneListener
{

	AddDescClickListener(TaskProgressAdapter adapter, LocalTask localTask)
	{
		this.adapter = adapter;
		subTask = localTask;
	}

	@Override
	public final void onAddDesc()
	{
		if (AppUtils.isLoggedIn(adapter.fragment.getActivity()))
		{
			Intent intent = new Intent(adapter.fragment.getActivity(), SubTaskAddDesc.class);
			// The extra is keyed "task_id" but carries the sub task's own id, not the main task
			// id.
			intent.putExtra("task_id", subTask.getTaskId());
			adapter.fragment.startActivity(intent);
		} else
		{
			Intent signInIntent = new Intent(adapter.fragment.getActivity(), SignInActivity.class);
			adapter.fragment.startActivity(signInIntent);
		}
	}

	final LocalTask subTask;
	final TaskProgressAdapter adapter;
}
