/*
 * First step of a password reset. It takes a phone number and requests a captcha for it. On a 200
 * reply it opens ForgetPwdStep2Activity, passing the number under "phonenumber_key", and closes
 * itself. Other codes show the server's message. The phoneNumber field carries the typed value
 * from the click to the reply.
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
import com.drateno.mobtask.api.request.PasswordCaptchaRequest;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    EditText phoneEdit;
    /**
     * Set on each tap of the next-step button and read when the reply arrives. It is not trimmed.
     */
    String phoneNumber;
    RelativeLayout sendCodeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
// 先调用父类的onCreate方法
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_step1);
// 修改头部的标题
        ((TextView) findViewById(R.id.title)).setText(R.string.reset_password);
        findViewById(R.id.action_back).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.phone_number);
        sendCodeLayout = (RelativeLayout) findViewById(R.id.next_step);
        sendCodeLayout.setOnClickListener(this);
    }

    /**
     * Any call shows the network error toast.
     */
    @Override
    public final void onTaskResult(ApiEndpoint apiName, Object result) {
// 调用父类的方法
        super.onTaskResult(apiName, result);
// 提示网络错误
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onTaskMessage(ApiEndpoint apiName, String message) {
        super.onTaskMessage(apiName, message);
        try {
            final JSONObject jb = new JSONObject(message);
            // Any parse failure falls into the empty catch below, so the screen stays with no
            // message.
            int code = Integer.parseInt(jb.optString("code"));
            String msg = jb.optString("msg");
            if (code == 200) {
                Intent confirmCodeIntent = new Intent(this, ForgetPwdStep2Activity.class);
                // The next screen receives the same number that was sent in the request.
                confirmCodeIntent.putExtra("phonenumber_key", phoneNumber);
                startActivity(confirmCodeIntent);
                // Closing this step means back from the next screen does not return here.
                finish();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                // 关闭当前页面
                finish();
                break;
            case R.id.next_step:
                // 捕获编辑框中文本
                phoneNumber = phoneEdit.getText().toString();
                // 判断手机号码是否为空
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneEdit.setError(getString(R.string.input_phone));
                    Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
                } else {
                    PasswordCaptchaRequest passwordCaptchaRequest = new PasswordCaptchaRequest(this);
                    String[] mapParams = passwordCaptchaRequest.requestPasswordCaptcha(phoneNumber);
                    // The reply is handled in onTaskMessage.
                    executeTask(ApiEndpoint.FINDUSERPWD_CAPTCHA, mapParams[0], mapParams[1], 1);
                }
                break;
            default:
                break;
        }
    }
}
