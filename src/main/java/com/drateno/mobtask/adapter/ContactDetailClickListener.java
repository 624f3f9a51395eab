/*
 * Opens the contact detail screen for a chat participant when the view is tapped, after hiding the
 * soft keyboard. The whole Participant object is passed as the "contact_detail" extra.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.AppUtils;

final class ContactDetailClickListener implements View.OnClickListener {
        final TalkListAdapter adapter;final Participant contact;
            ContactDetailClickListener(TalkListAdapter adapter,Participant contact) {
            this.adapter=adapter;
            this.contact=contact;
        }
        public final void onClick(View view) {
            AppUtils.hideSoftInput(adapter.owner.getActivity(), 200L);
            android.content.Intent intent = new android.content.Intent(adapter.owner.getActivity(), com.drateno.mobtask.activity.ContactsDetailActivity.class);
            // The adapter passes whatever the contact lookup returned, so this extra carries null
            // when the sender is not a known contact.
            intent.putExtra("contact_detail", contact);
            adapter.owner.getActivity().startActivity(intent);
        }
    }
