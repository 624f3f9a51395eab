/*
 * Shows a one-item copy menu when another sender's text message is long-pressed. CopyClickListener
 * handles the choice and reads this listener's adapter and talk fields to reach the activity and
 * the message text.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.UserProfile;

final class TalkTextLongClickListener implements View.OnLongClickListener {
        final TalkListAdapter adapter; final Participant contact;
        final UserProfile talk;
			TalkTextLongClickListener(TalkListAdapter adapter,Participant contact,UserProfile talk) {
            this.adapter=adapter;this.contact=contact;
            this.talk = talk;
        }
        public final boolean onLongClick(View view) {
        	android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(adapter.owner.getActivity());
			// The title is the contact's name, so an unknown sender gets a dialog without a
			// title.
			if (contact != null)
				dialog.setTitle(contact.name);
			// The only item is index 0, which is the one case CopyClickListener acts on.
			String[] items = new String[] {adapter.owner.getString(R.string.talk_copy_text)};
			dialog.setItems(items, new CopyClickListener(this));
			android.app.AlertDialog d = dialog.create();
			d.show();
        	// Returning true consumes the long press, so it does not also count as a normal click.
        	return true;
		}
    }
