/*
 * Reloads the fragment's data when a sub task row's tip view reports its tip action.
 */
package com.drateno.mobtask.adapter;

import com.drateno.mobtask.view.SeekBarTipListener;

final class TipActionListener implements SeekBarTipListener
{

	TipActionListener(TaskProgressAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onTipAction()
	{
		adapter.fragment.refreshData();
	}

	final TaskProgressAdapter adapter;
}
