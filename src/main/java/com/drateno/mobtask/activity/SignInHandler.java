/*
 * Handler that completes sign-in on the UI thread once it receives message 100, which
 * SyncPendingTasksRunnable sends when its upload pass ends.
 */
package com.drateno.mobtask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SignInHandler extends Handler {

    final SignInActivity activity;

    SignInHandler(final SignInActivity signInActivity) {
        activity = signInActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Only what == 100 is handled; other messages are ignored.
        switch (message.what) {
        case 100:
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            activity.setResult(Activity.RESULT_OK);
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP makes an existing MainActivity in the task come to the front, with the
            // screens above it removed, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
