/*
 * Lets the user change their password. The form takes the old, new and confirm passwords and
 * checks them locally against the stored password and each other. Only then is an edit-password
 * request sent. On a 200 reply the new password is saved to UserPrefs and the screen closes. Any
 * other code shows the server's reason in a dialog. The newPwd field carries the typed value from
 * onClick to onTaskMessage.
 */
package com.drateno.mobtask.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.PasswordRequest;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    EditText newPwdEdit;
    EditText oldPwdEdit;
    EditText confirmPwdEdit;
    /**
     * These are refilled, trimmed, on each tap of the change button. newPwd is what gets saved
     * after a successful reply.
     */
    String oldPwd;
    String newPwd;
    String confirmPwd;
    private UserPrefs userSession;
    private String actionName = "change_pwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        userSession = new UserPrefs(this);
        // 输入的原密码
        oldPwdEdit = (EditText) findViewById(R.id.password_old);
        // 输入的新密码
        newPwdEdit = (EditText) findViewById(R.id.password);
        // 输入的确认密码
        confirmPwdEdit = (EditText) findViewById(R.id.password_confirm);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.change_password);

        findViewById(R.id.change_password_btn).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);
        // Opens the keyboard on the old-password field.
        AppUtils.showSoftInput(oldPwdEdit, this);
    }

    @Override
    public final void onTaskResult(ApiEndpoint apiName, Object result) {
        super.onTaskResult(apiName, result);
        // Every call shows the change-failed toast, whatever the result holds.
        Toast.makeText(this, R.string.change_pwd_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onTaskMessage(ApiEndpoint apiName, String response) {
        super.onTaskMessage(apiName, response);

        try {
            final JSONObject jb = new JSONObject(response);

            // Only code 200 counts as success. Saving the new password here keeps later
            // old-password checks in step with the server.
            if (Integer.parseInt(jb.optString("code")) == 200) {
                Toast.makeText(this, R.string.change_pwd_success, Toast.LENGTH_LONG).show();
                // 修改密码后及时更新密码
                userSession.setPwd(newPwd);

                // The screen closes only on success. On failure the form stays filled for another
                // try.
                finish();
            } else {
                // 出错的原因
                String reason = jb.has("msg") ? jb.getString("msg") : "";
                // The reason may be an empty string when the reply has no "msg".
                DialogUtils.createConfirmDialog(this, getString(R.string.cancel), reason, new ChangePwdCancelListener(this)).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                AppUtils.hideSoftInput(this, 10L);
                finish();
                break;
            case R.id.change_password_btn:
                // Values are trimmed, so leading and trailing spaces are never part of a password.
                // The same trimmed values are compared and sent.
                oldPwd = oldPwdEdit.getText().toString().trim();
                newPwd = newPwdEdit.getText().toString().trim();
                confirmPwd = confirmPwdEdit.getText().toString().trim();

                // All three fields must be non-empty before any other check.
                if (!((TextUtils.isEmpty(oldPwd)) || (TextUtils.isEmpty(newPwd)) || (TextUtils.isEmpty(confirmPwd)))) {
                    // Checks run in order: the old password against the stored one, then new
                    // against confirm, then length. Only the first failing check is reported.
                    if (!TextUtils.equals(oldPwd, userSession.getPwd())) {
                        Toast.makeText(this, R.string.old_pwd_error, Toast.LENGTH_SHORT).show();
                        oldPwdEdit.setError(getString(R.string.old_pwd_error));
                    } else if (!TextUtils.equals(newPwd, confirmPwd)) {
                        // 两次输入密码不一致
                        Toast.makeText(this, R.string.pwd_confirm_error, Toast.LENGTH_SHORT).show();
                        confirmPwdEdit.setError(getString(R.string.pwd_confirm_error));
                    } else if (newPwd.length() < 8) {
                        // 新密码的长度至少为8位
                        Toast.makeText(this, R.string.pwd_no_less_eight, Toast.LENGTH_SHORT).show();
                    } else {
                        AppUtils.hideSoftInput(this, 100L);

                        PasswordRequest passwordRequest = new PasswordRequest(this);
                        String[] mapParams = passwordRequest.editPassword(oldPwd, newPwd);

                        // The reply arrives in onTaskMessage, which uses newPwd as set by this
                        // click.
                        executeTask(ApiEndpoint.EDIT_USERPWD, mapParams[0], mapParams[1], 1);
                    }
                } else {
                    // 有输入项为空
                    Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }
}
