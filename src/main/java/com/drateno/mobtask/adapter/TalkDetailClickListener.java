/*
 * Opens the detail screen for an image sent by someone else, after hiding the soft keyboard. It
 * passes the message content, a sender name and the message time, and text_boolean false sets this
 * apart from the text-detail launches.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.util.AppUtils;

final class TalkDetailClickListener implements View.OnClickListener {
        final TalkListAdapter adapter;final UserProfile talk;final Participant contact;
            TalkDetailClickListener(TalkListAdapter adapter,UserProfile talk,Participant contact) {
            this.adapter=adapter;
            this.talk = talk;this.contact=contact;
        }
        public final void onClick(View view) {
            AppUtils.hideSoftInput(adapter.owner.getActivity(), 200L);
            android.content.Intent intent = new android.content.Intent(adapter.owner.getActivity(), com.drateno.mobtask.activity.TalkDetailActivity.class);
            intent.putExtra("text_boolean", false);
                intent.putExtra("text", talk.getContent());
            // The name falls back from display name to name, and to an empty string when the
            // sender is not a known contact.
            intent.putExtra("talk_name", contact != null ? ((contact.displayName != null && !contact.displayName.equals("")) ? contact.displayName : contact.name) : "");
            // This is the same timestamp string that the adapter parses as epoch milliseconds for
            // the row's time label.
            intent.putExtra("talk_time", talk.getTime());
            adapter.owner.getActivity().startActivity(intent);
        }
    }
