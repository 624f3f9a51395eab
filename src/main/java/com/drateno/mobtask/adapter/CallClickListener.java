/*
 * A dialog handler that closes its dialog and then starts a call intent through the fragment for
 * "tel:" plus the stored number.
 */
package com.drateno.mobtask.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class CallClickListener implements DialogInterface.OnClickListener{

    final ContactsFragment fragment;
    final String phone;

    public CallClickListener(ContactsFragment fragment,String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        // action.CALL places the call directly instead of opening the dialer; an empty phone
        // yields just "tel:".
        fragment.startActivity(new Intent("android.intent.action.CALL", Uri
                .parse("tel:" + phone)));
    }
}
