/*
 * Runs the second step of a password reset. It shows the phone number passed in from the previous
 * screen, asks the server for an SMS verification code, checks the code and the new password, and
 * submits the change. Clicks build request parameters through request helpers and pass them to
 * executeTask. Replies come back in onTaskMessage, split by endpoint. A successful code request
 * restarts a 60-second countdown on countdownHandler and disables the send button, and a
 * successful change closes the screen.
 */
package com.drateno.mobtask.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.ChangePasswordRequest;
import com.drateno.mobtask.api.request.PasswordCaptchaRequest;

import org.json.JSONObject;

public class ForgetPwdStep2Activity extends BaseActivity implements View.OnClickListener {
    EditText codeEdit;
    TextView hintText;
    TextView phoneText;
    EditText passwordEdit;
    EditText confirmEdit;
    RelativeLayout captchaButton;
    RelativeLayout submitButton;

    /**
     * Seconds left on the resend countdown; it is set back to 60 on each successful code request.
     */
    int countdown = 60;
    /**
     * Built with this activity; countdown messages and the delayed runnable posted in onCreate
     * both go through this one handler.
     */
    Handler countdownHandler = new ForgetPwdCountdownHandler(this);
    String phoneNumber;
    String password;
    String confirmPassword;

    @Override
    public final void onTaskMessage(ApiEndpoint endpoint, String content) {
        super.onTaskMessage(endpoint, content);
        int code;
        JSONObject result;
        if (endpoint == ApiEndpoint.FINDUSERPWD_CAPTCHA) {
            try {
                result = new JSONObject(content);
                // "code" is read as a string and parsed; if the key is missing, parsing "" throws
                // and the empty catch swallows it, so the user sees nothing.
                code = Integer.parseInt(result.optString("code"));
                if (code == 200) {
                    // Reset before sending message 0, so a new countdown always starts at 60 even
                    // if an earlier one was still running.
                    this.countdown = 60;
                    this.countdownHandler.sendEmptyMessage(0);
                    captchaButton.setEnabled(false);
                    return;
                }

                // Any other code shows the server's message and leaves the send button enabled for
                // another try.
                Toast.makeText(this, result.optString("msg"), Toast.LENGTH_SHORT).show();
            } catch(Exception e) {
            }
        } else if (endpoint == ApiEndpoint.FINDCHANGEPWD) {
            try {
                result = new JSONObject(content);
                code = Integer.parseInt(result.optString("code"));
                String msg = result.optString("msg");
                if (code == 200) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    // Only a 200 reply closes the screen; a failure keeps the typed values so the
                    // user can retry.
                    this.finish();
                }
                else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_close: {
                this.finish();
                break;
            }
            case R.id.step2_sendbtn: {
                ApiEndpoint endpoint = ApiEndpoint.FINDUSERPWD_CAPTCHA;
                String[] params = new PasswordCaptchaRequest(this).requestPasswordCaptcha(this.phoneNumber);
                // The helper returns parameters whose first two entries go to executeTask; the
                // reply arrives in onTaskMessage under FINDUSERPWD_CAPTCHA.
                this.executeTask(endpoint, params[0], params[1], 1);
                break;
            }
            case R.id.step2_submitbtn: {
                // Every input is trimmed, so a field holding only spaces counts as empty.
                String code = this.codeEdit.getText().toString().trim();
                this.password = this.passwordEdit.getText().toString().trim();
                this.confirmPassword = this.confirmEdit.getText().toString().trim();
                // Checks run in order: code, password present, password length, then match. The
                // first failure marks its field, shows a toast and stops before any request is
                // sent.
                if (TextUtils.isEmpty(code)) {
                    this.codeEdit.setError(this.getString(R.string.confirm_pwd_empty_hint));
                    Toast.makeText(this, R.string.confirm_pwd_empty_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(this.password)) {
                    this.passwordEdit.setError(this.getString(R.string.confirm_pwd_empty_hint));
                    Toast.makeText(this, R.string.confirm_pwd_empty_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Length is measured after trimming: "abc12345" (8 characters) passes, while
                // "abc1234" (7) is rejected with the same hint as an empty field.
                if (this.password.length() < 8) {
                    this.passwordEdit.setError(this.getString(R.string.confirm_pwd_empty_hint));
                    Toast.makeText(this, R.string.confirm_pwd_empty_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                // TextUtils.equals compares content; the confirm field is checked only once the
                // password itself is valid.
                if (!TextUtils.equals(this.password, this.confirmPassword)) {
                    this.confirmEdit.setError(this.getString(R.string.confirm_different_hint));
                    Toast.makeText(this, R.string.confirm_different_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                ApiEndpoint endpoint = ApiEndpoint.FINDCHANGEPWD;
                String[] params = new ChangePasswordRequest(this).changePassword(code, this.phoneNumber, this.password);
                // The reply arrives in onTaskMessage under FINDCHANGEPWD.
                this.executeTask(endpoint, params[0], params[1], 1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd_step2);
        // Intent.getStringExtra gives null when the extra is absent; this number is shown on
        // screen and sent with both requests.
        phoneNumber = getIntent().getStringExtra("phonenumber_key");
        ((TextView) findViewById(R.id.done_title)).setText(R.string.forgetpwdstep1_title);
        findViewById(R.id.done_close).setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.step2_codeedit);
        phoneText = (TextView) findViewById(R.id.step2_phoneText);

        captchaButton = (RelativeLayout) findViewById(R.id.step2_sendbtn);
        captchaButton.setOnClickListener(this);

        passwordEdit = (EditText) findViewById(R.id.step2_pwd);
        confirmEdit = (EditText) findViewById(R.id.step2_pwdconfirm);
        submitButton = (RelativeLayout) findViewById(R.id.step2_submitbtn);
        submitButton.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.step2_hintText);
        phoneText.setText(phoneNumber);
        // ForgetPwdSendRunnable is posted one second after setup, on the same handler that drives
        // the countdown.
        countdownHandler.postDelayed(new ForgetPwdSendRunnable(this), 1000);
    }

    @Override
    public final void onTaskResult(ApiEndpoint apiendpoint, Object obj) {
        super.onTaskResult(apiendpoint, obj);
        // After the base handling, each call shows the generic request-failure toast.
        Toast.makeText(this, R.string.request_fail, Toast.LENGTH_SHORT).show();
    }
}
