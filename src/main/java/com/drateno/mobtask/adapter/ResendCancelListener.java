/*
 * Cancel button of the resend confirmation dialog: it closes the dialog and leaves the message
 * untouched.
 */
package com.drateno.mobtask.adapter;

final class ResendCancelListener implements android.content.DialogInterface.OnClickListener {
final ResendClickListener parent;
    ResendCancelListener(ResendClickListener parent) {
        this.parent=parent;
    }
    public final void onClick(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
