/*
 * Toggles one row's checked flag in the invite adapter when its check view is clicked, shows the
 * new state on that view and asks the activity to update its invite button.
 */
package com.drateno.mobtask.activity;

import android.view.View;

import com.drateno.mobtask.view.CheckableLinearLayout;

/**
 * Click checked listener
 *
 */
final class InviteFriendCheckListener implements View.OnClickListener {
	final InviteFriendAdapter adapter;
	final int position;
	
	InviteFriendCheckListener(final InviteFriendAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.checked[position] = !adapter.checked[position];
		((CheckableLinearLayout) v).setChecked(adapter.checked[position]);
		adapter.activity.updateInviteButton();
	}
}
