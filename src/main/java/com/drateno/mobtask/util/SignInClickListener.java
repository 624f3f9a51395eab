/*
 * Dialog button listener that opens SignInActivity from the stored activity with request code 200,
 * so the result returns to that activity's onActivityResult.
 */
package com.drateno.mobtask.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.drateno.mobtask.activity.SignInActivity;

final class SignInClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    SignInClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startActivityForResult(new Intent(this.activity, SignInActivity.class), 200);
    }
}
