package com.drateno.mobtask.adapter;

import android.content.DialogInterface;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.Participant;

/**
 * Handles the long-press dialog. position is captured when the dialog opens, so it indexes
 * contacts as they were at that moment.
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {

    final int position;
    final ContactsFragment fragment;

    public DeleteClickListener(ContactsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // Type 1 is deleted as an inviter by mobile, type 0 as a contact by participantId.
                // An empty id sends no request. The id is stored on the fragment so onTaskMessage
                // can update the database on success.
                fragment.contactType = ((Participant) fragment.contacts.get(position)).type;
                if (fragment.contactType == 1) {
                    fragment.inviterId = ((Participant) fragment.contacts.get(position)).mobile;
                    if (fragment.inviterId != null && !fragment.inviterId.equals("")) {
                        String[] params = fragment.requester.deleteInviter(fragment.inviterId);
                        fragment.startTaskWithCode(ApiEndpoint.DEL_INVITER, params[0], params[1], 1);
                    }
                } else if (fragment.contactType == 0) {
                    fragment.contactId = ((Participant) fragment.contacts.get(position)).participantId;
                    if (fragment.contactId != null && !fragment.contactId.equals("")) {
                        String[] params = fragment.requester.deleteContacts(fragment.contactId);
                        fragment.startTaskWithCode(ApiEndpoint.DEL_CONTACTS, params[0], params[1], 1);
                    }
                }
                break;
        }
    }
}
