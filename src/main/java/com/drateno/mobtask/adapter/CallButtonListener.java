/*
 * ContactsAdapter attaches this handler to each row's call icon. It shows a choice dialog whose
 * call option is a CallClickListener and whose other option is a CancelClickListener, both bound
 * to the adapter's fragment.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.DialogUtils;

/**
 * Opens a call-or-cancel dialog for one contact. The number dialled is the contact's account
 * field.
 */
final class CallButtonListener implements View.OnClickListener{

    final ContactsAdapter adapter;
    final Participant contact;

    public CallButtonListener(ContactsAdapter adapter, Participant contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every tap, titled with select_type and offering str_call as the
        // option.
        DialogUtils.createChoiceDialog(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.select_type), adapter
                        .fragment.getString(R.string.str_call), new CallClickListener(adapter.fragment,contact.account),
                new CancelClickListener(adapter.fragment)).show();
    }
}
