/*
 * Closes the invite screen with RESULT_OK, then joins the mobiles of the checked contacts and
 * passes them to the activity's sendInviteSms. Nothing is sent when no contact is checked.
 */
package com.drateno.mobtask.activity;

import android.app.Activity;
import android.view.View;

import com.drateno.mobtask.model.Participant;

import java.util.List;

/**
 * Click send listener
 *
 */
final class InviteFriendSendListener implements View.OnClickListener {
	final InviteFriendActivity activity;
	
	InviteFriendSendListener(final InviteFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// finish() only schedules the close, so the activity's adapter is still there for the
		// calls below.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
		List<Participant> checked = activity.adapter.getCheckedContacts();
		if (null != checked && checked.size() > 0) {
			StringBuffer phoneBuffer = new StringBuffer();
			for (int i = 0; i < checked.size(); i++) {
				// Each mobile gets a trailing ";". For example, mobiles "111" and "222" give
				// "111;222;".
				phoneBuffer.append(checked.get(i).mobile).append(";");
			}
			String phones = phoneBuffer.toString();
			activity.sendInviteSms(phones);
		}
	}
}
