/*
 * Cancels the dialog whose button was clicked, whichever button it was, which dismisses it and
 * fires any OnCancelListener; the activity passed in is only stored.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;

final class ChangePwdCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    ChangePwdCancelListener(ChangePwdActivity changepwdactivity)
    {
        super();
        activity = changepwdactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }

    final ChangePwdActivity activity;
}
