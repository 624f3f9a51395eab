/*
 * Cancels the dialog whose button was clicked, without checking which button; because cancel() is
 * used rather than dismiss(), the dialog's cancel listener also runs.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;

final class ContactsDetailCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    ContactsDetailCancelListener(ContactsDetailActivity contactsdetailactivity)
    {
        super();
        activity = contactsdetailactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }

    final ContactsDetailActivity activity;
}
