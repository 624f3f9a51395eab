/*
 * A dialog handler that only cancels its own dialog; it serves as the dismiss option of the call
 * dialog.
 */
package com.drateno.mobtask.adapter;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener{
    final ContactsFragment fragment;

    public CancelClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
