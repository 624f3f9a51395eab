/*
 * Drives the one-second resend countdown on RegisterActivityStep2. Each message it handles lowers
 * the activity's countdown and posts the next message itself, until the count reaches zero.
 */
package com.drateno.mobtask.activity;

import android.os.Handler;
import android.os.Message;

import com.drateno.mobtask.R;

final class CountdownHandler extends Handler {

    final RegisterActivityStep2 activity;

    CountdownHandler(RegisterActivityStep2 step2) {
        activity = step2;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);

        // Example: countdown 3 gives 2 and the text "(2)", then 1, then 0. At 0 no further message
        // is posted, the request-code text comes back and resend is enabled again.
        activity.countdown--;

        if (activity.countdown > 0) {
            this.sendEmptyMessageDelayed(0, 1000);
            activity.countdownText.setText(activity.getString(R.string.send_code_timeout_text)
                    + "("
                    + activity.countdown
                    + ")");
            activity.resendButton.setEnabled(false);
        } else {
            activity.countdownText.setText(R.string.register_request_code_text);
            activity.resendButton.setEnabled(true);
        }

    }

}
