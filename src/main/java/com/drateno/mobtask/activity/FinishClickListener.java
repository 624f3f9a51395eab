/*
 * Click listener that finishes the SignInActivity passed to it whenever the attached view is
 * clicked.
 */
package com.drateno.mobtask.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    final SignInActivity activity;

    FinishClickListener(final SignInActivity signInActivity) {
        activity = signInActivity;
    }


    public final void onClick(View v) {
        activity.finish();
    }

}
