/*
 * Dialog click listener that cancels the dialog it belongs to for any button id, leaving the
 * SignInActivity itself open.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final SignInActivity activity;

    CancelDialogListener(final SignInActivity signInActivity) {
        activity = signInActivity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
