/*
 * Asks the user to confirm resending one of their own messages. The confirm button goes to
 * ResendConfirmListener, which reads this listener's talk and position fields, and the cancel
 * button only closes the dialog.
 */
package com.drateno.mobtask.adapter;

import android.app.Dialog;

import com.drateno.mobtask.R;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.util.DialogUtils;

final class ResendClickListener implements
android.view.View.OnClickListener {
final TalkListAdapter adapter;final UserProfile talk;final int position;
			ResendClickListener(TalkListAdapter adapter,UserProfile talk,int position) {
		 this.adapter=adapter;
		 this.talk=talk;
		 // The row position is kept so the resend request can carry this row's index back to the
		 // owner.
		 this.position=position;
	}
	public final void onClick(android.view.View view) {
		Dialog confirm = DialogUtils.createChoiceDialog(adapter.owner.getActivity(),
				 adapter.owner.getString(R.string.text_tip),  adapter.owner.getString(R.string.talk_message_resend_text),
				new ResendConfirmListener(this), new ResendCancelListener(this));
		confirm.show();
			
	}
}
