/*
 * Shows a one-item copy menu when the user long-presses one of their own text messages.
 * OwnCopyClickListener handles the choice and reads this listener's adapter and talk fields.
 */
package com.drateno.mobtask.adapter;

import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.UserProfile;

final class OwnTextLongClickListener implements android.view.View.OnLongClickListener {
	final UserProfile talk;
	final Participant contact;
	final TalkListAdapter adapter;
	OwnTextLongClickListener(TalkListAdapter adapter,Participant contact,UserProfile talk) {
		this.adapter=adapter;this.contact=contact;
		this.talk = talk;
	}
	public final boolean onLongClick(android.view.View view) {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(adapter.owner.getActivity());
		// The title comes from the contact found for the message's sender id; when none is found,
		// the dialog has no title.
		if (contact != null)
			dialog.setTitle(contact.name);
		String[] items = new String[] {adapter.owner.getString(R.string.talk_copy_text)};
		dialog.setItems(items, new OwnCopyClickListener(this));
		android.app.AlertDialog d = dialog.create();
		d.show();
		// Returning true consumes the long press, so it does not also count as a normal click.
		return true;
	}
}
