/*
 * Dialog button listener that only cancels its dialog; DialogUtils attaches it to the sign-in
 * prompt's Cancel button.
 */
package com.drateno.mobtask.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
