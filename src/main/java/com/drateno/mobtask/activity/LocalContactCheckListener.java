/*
 * Toggles one row's flag in the adapter's checked array when its check view is clicked, then shows
 * the new state on that view, which must be a CheckableLinearLayout.
 */
package com.drateno.mobtask.activity;

import android.view.View;

import com.drateno.mobtask.view.CheckableLinearLayout;

/**
 * Click checked listener
 *
 */
final class LocalContactCheckListener implements View.OnClickListener {
	final LocalContactAdapter adapter;
	final int position;
	
	LocalContactCheckListener(final LocalContactAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.checked[position] = !adapter.checked[position];
		((CheckableLinearLayout) v).setChecked(adapter.checked[position]);
	}
}
