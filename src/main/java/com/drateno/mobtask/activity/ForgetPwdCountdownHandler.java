/*
 * Drives a once-per-second countdown: each message decrements activity.countdown and, while it
 * stays above zero, re-sends itself after 1000 ms, shows the count in the hint and keeps the
 * captcha button disabled.
 */
package com.drateno.mobtask.activity;

import android.os.Handler;
import android.os.Message;

import com.drateno.mobtask.R;

final class ForgetPwdCountdownHandler extends Handler
{

    ForgetPwdCountdownHandler(ForgetPwdStep2Activity forgetpwdstep2activity)
    {
        super();
        activity = forgetpwdstep2activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        activity.countdown--;
        // When countdown is 1 the decrement makes it 0, so no further message is sent and the
        // button is enabled again.
        if(activity.countdown > 0)
        {
            sendEmptyMessageDelayed(0, 1000L);
            activity.hintText.setText((new StringBuilder(String.valueOf(activity.getString(R.string.send_code_timeout_text)))).append("(").append(activity.countdown).append(")").toString());
            activity.captchaButton.setEnabled(false);
            return;
        } else
        {
            activity.hintText.setText(R.string.register_request_code_text);
            activity.captchaButton.setEnabled(true);
            return;
        }
    }

    final ForgetPwdStep2Activity activity;
}
