/*
 * First registration step: collects phone, nickname and password, checks them locally, and asks
 * the server to send a registration captcha to the phone. A 200 reply opens RegisterActivityStep2
 * with the three values as extras and closes this screen; any other code shows the server's msg.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.RegisterCaptchaRequest;

import org.json.JSONObject;

/**
 * 注册activity第一步
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView; //标题
    EditText phoneEdit; //手机号
    EditText nicknameEdit; //昵称
    EditText passwordEdit; //密码

    RelativeLayout submitButton; //下一步按钮

    /**
     * Trimmed copies taken at submit time, kept as fields because the reply that forwards them
     * arrives later in onTaskMessage.
     */
    String phone;
    String nickname;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        findViewById(R.id.close_window_layout).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.add_title_text);
        titleView.setText(R.string.title_register);

        submitButton = (RelativeLayout) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.register_phone);
        passwordEdit = (EditText) findViewById(R.id.register_pwd);
        nicknameEdit = (EditText) findViewById(R.id.register_nickname);

    }

    @Override
    public final void onTaskResult(ApiEndpoint event, Object result) {
        // Base handling runs first, then the network toast is shown for every endpoint.
        super.onTaskResult(event, result);
        Toast.makeText(this, R.string.network_not_rebound, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onTaskMessage(ApiEndpoint event, String message) {
        // The event is not checked, since the captcha request is the only one this screen sends. A
        // reply that is not JSON or has a non-numeric code is caught and ignored, leaving the
        // screen unchanged.
        super.onTaskMessage(event, message);
        try {
            JSONObject response = new JSONObject(message);
            int statusCode = Integer.parseInt(response.optString("code"));
            String statusMessage = response.optString("msg");
            if (statusCode == 200) {
                Intent intent = new Intent(RegisterActivity.this, RegisterActivityStep2.class);
                // These keys must match the ones RegisterActivityStep2 reads in its onCreate.
                intent.putExtra("phonenumber_key", phone);
                intent.putExtra("nickname_key", nickname);
                intent.putExtra("pwd_key", password);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, statusMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        String[] params;
        switch (v.getId()) {
            case R.id.submit_btn:
                phone = phoneEdit.getText().toString().trim();
                nickname = nicknameEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                // Checks run in the order phone, nickname, password; the first failure marks its
                // field, shows a toast and breaks out, so no request is sent and later fields go
                // unchecked.
                if (TextUtils.isEmpty(phone)) {
                    phoneEdit.setError(getString(R.string.phone_number_is_requried));
                    Toast.makeText(this, R.string.phone_number_is_requried, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(nickname)) {
                    nicknameEdit.setError(getString(R.string.nick_name_is_requried));
                    Toast.makeText(this, R.string.nick_name_is_requried, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Length is measured after trimming, so "  1234567  " (seven characters left) is
                // rejected, while any eight-character value passes.
                if (TextUtils.isEmpty(password) || password.length() < 8) {
                    passwordEdit.setError(getString(R.string.password_is_requried));
                    Toast.makeText(this, R.string.password_is_requried, Toast.LENGTH_SHORT).show();
                    break;
                }
                RegisterCaptchaRequest request = new RegisterCaptchaRequest(this);
                params = request.requestRegisterCaptcha(phone);
                executeTask(ApiEndpoint.GET_REGISTER_CAPTCHA, params[0], params[1], 1);
                break;
            case R.id.close_window_layout:
                finish();
                break;
            default:
                break;
        }
    }

}
