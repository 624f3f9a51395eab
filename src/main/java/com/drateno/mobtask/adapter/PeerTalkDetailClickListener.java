/*
 * Opens the detail screen for an image the user sent, after hiding the soft keyboard. It passes
 * the message content, a sender name and the message time, the same extras TalkDetailClickListener
 * builds.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.util.AppUtils;

final class PeerTalkDetailClickListener implements View.OnClickListener {
	final TalkListAdapter adapter; final UserProfile talk; final Participant contact;
	PeerTalkDetailClickListener(TalkListAdapter adapter, UserProfile talk,Participant contact) {
		this.adapter=adapter;
		this.talk = talk;this.contact=contact;
	}
	public final void onClick(View view) {
		AppUtils.hideSoftInput(adapter.owner.getActivity(), 200L);
		android.content.Intent intent = new android.content.Intent(adapter.owner.getActivity(), com.drateno.mobtask.activity.TalkDetailActivity.class);
		// false marks a non-text entry, which is why the name and time extras follow.
		intent.putExtra("text_boolean", false);
		intent.putExtra("text", talk.getContent());
		// The name is the contact's display name when non-empty, otherwise their name, and an
		// empty string when the sender id matched no contact.
		intent.putExtra("talk_name", contact != null ? ((contact.displayName != null && !contact.displayName.equals("")) ? contact.displayName : contact.name) : "");
		intent.putExtra("talk_time", talk.getTime());
		adapter.owner.getActivity().startActivity(intent);
	}
}
