/*
 * Clears every contact selection, because the adapter's notifyDataSetChanged rebuilds its checked
 * array as all false, then refreshes the invite button; it does nothing before an adapter exists.
 */
package com.drateno.mobtask.activity;

import android.view.View;

final class ContactsClearClickListener implements View.OnClickListener {
	final FriendContactsActivity activity;

	ContactsClearClickListener(FriendContactsActivity basecontactsactivity) {
		activity = basecontactsactivity;
	}
	
	@Override
	public final void onClick(View view) {
		if(activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
			activity.updateInviteButton();
		}
	}
}
