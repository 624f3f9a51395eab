package com.drateno.mobtask.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Confirm handler that cancels the dialog and then dials the contact.
 */
final class ContactsDetailCallListener
    implements android.content.DialogInterface.OnClickListener
{

    ContactsDetailCallListener(ContactsDetailActivity contactsdetailactivity)
    {
        super();
        activity = contactsdetailactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        // Nothing is dialed when account is null or empty. ACTION_CALL places the call directly
        // and needs the CALL_PHONE permission.
        if(activity.contact.account != null && !activity.contact.account.equals(""))
        {
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse((new StringBuilder("tel:")).append(activity.contact.account).toString()));
            activity.startActivity(intent);
        }
    }

    final ContactsDetailActivity activity;
}
