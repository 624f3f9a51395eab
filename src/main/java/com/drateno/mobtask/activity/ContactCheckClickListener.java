/*
 * Flips one contact's flag in the adapter's shared checked array, shows the new state on the
 * clicked row's checkable view, then has the activity refresh its invite button.
 */
package com.drateno.mobtask.activity;

import android.view.View;

import com.drateno.mobtask.view.CheckableLinearLayout;

final class ContactCheckClickListener implements View.OnClickListener {
	final FriendContactsAdapter adapter;
	final int position;

	ContactCheckClickListener(FriendContactsAdapter contactsadapter, int i) {
		adapter = contactsadapter;
		position = i;
	}

	@Override
	public final void onClick(View view) {
		adapter.checked[position] = !adapter.checked[position];
		((CheckableLinearLayout) view).setChecked(adapter.checked[position]);
		adapter.activity.updateInviteButton();
	}
}
