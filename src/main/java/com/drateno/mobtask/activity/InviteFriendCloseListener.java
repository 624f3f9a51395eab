/*
 * Finishes the invite friend activity when the attached view is clicked.
 */
package com.drateno.mobtask.activity;

import android.view.View;

/**
 * Click close listener
 *
 */
final class InviteFriendCloseListener implements View.OnClickListener {
	final InviteFriendActivity activity;
	
	InviteFriendCloseListener(final InviteFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
