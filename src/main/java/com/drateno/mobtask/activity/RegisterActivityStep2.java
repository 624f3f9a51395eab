/*
 * Second registration step: shows the phone from the first step, obtains a captcha, and registers
 * the account with it. The captcha can be resent through GET_REGISTER_CAPTCHA, which restarts a
 * 60-step countdown via CountdownHandler, or fetched by text message. Tapping receive_2g_code
 * opens the SMS app with an 8-digit code and sets isSending, and on resume requestCode asks for
 * GET_REGEISTER_CODE until the captcha comes back or three failures stop it. Submitting sends
 * REGISTERUSER; on 200 the account details and returned user id go into UserPrefs and MainActivity
 * starts.
 */
package com.drateno.mobtask.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.drateno.mobtask.api.request.RegisterCaptchaRequest;
import com.drateno.mobtask.api.request.RegisterRequest;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivityStep2 extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout submitButton;
    RelativeLayout resendButton; //重新发送

    private TextView phoneView;
    private EditText captchaEdit;

    private String phone;
    private String nickname;
    private String password;

    private UserPrefs userPrefs;
    private RelativeLayout captchaButton;

    TextView countdownText;
    /**
     * Reset to 60 on each successful captcha send; CountdownHandler is given this activity, so it
     * can reach this value.
     */
    int countdown = 60;
    Handler handler = new CountdownHandler(this);
    /**
     * Set when the SMS app is launched and cleared once the code arrives or retries run out;
     * requestCode does nothing while it is false.
     */
    private boolean isSending = false;

    private Dialog progressDialog;
    /**
     * Counts non-200 replies to GET_REGEISTER_CODE; retries stop once it reaches 3.
     */
    private int failCount = 0;//尝试请求验证码的次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_2g);

        userPrefs = new UserPrefs(this);

        findViewById(R.id.close_window_layout).setOnClickListener(this);
        phoneView = (TextView) findViewById(R.id.register_2g_code_text);
        titleView = (TextView) findViewById(R.id.add_title_text);
        titleView.setText(R.string.title_register);

        submitButton = (RelativeLayout) findViewById(R.id.submit2g_btn);
        submitButton.setOnClickListener( this );

        resendButton = (RelativeLayout) findViewById(R.id.countdown_btn);
        resendButton.setOnClickListener(this);

        captchaEdit = (EditText) findViewById(R.id.register_2g_code);
        countdownText = (TextView) findViewById(R.id.countdown_text);

        captchaButton = (RelativeLayout) findViewById(R.id.receive_2g_code);
        captchaButton.setOnClickListener(this);

        phone = getIntent().getStringExtra("phonenumber_key");
        nickname = getIntent().getStringExtra("nickname_key");
        password = getIntent().getStringExtra("pwd_key");

        phoneView.setText(phone);

        // Posts SendMessageRunnable one second after setup.
        handler.postDelayed(new SendMessageRunnable(this), 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the SMS app, which is how the code
        // request fires right after the message is sent.
        requestCode();
    }

    /**
     * Shows the wait dialog, created once and then reused, and asks the server for the code tied
     * to the stored idea code; with isSending false it returns at once.
     */
    final void requestCode() {
        if(isSending){
            //开始进度条
            if (progressDialog == null) {
                progressDialog = DialogUtils.createWaitDialog(this);
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            String[]  params = new RegisterCaptchaRequest(this).requestRegisterCode(phone, userPrefs.getUserIdeaCode());
            executeTask(ApiEndpoint.GET_REGEISTER_CODE, params[0], params[1], -1);
        }
    }


    @Override
    public final void onTaskResult(ApiEndpoint event, Object result) {
        super.onTaskResult(event, result);
        Toast.makeText(this, R.string.network_not_rebound, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onTaskMessage(ApiEndpoint event, String message) {
        super.onTaskMessage(event, message);
        // The three endpoints are told apart by event; a malformed REGISTERUSER reply is caught
        // and ignored.
        if (event == ApiEndpoint.REGISTERUSER) {
            try {
                JSONObject response = new JSONObject(message);
                int statusCode = Integer.parseInt(response.optString("code"));
                String statusMessage = response.optString("msg");
                if (statusCode == 200) {
                    String param = response.optString("data");
                    // "data" arrives as a string that is parsed again as a JSON object to read
                    // user_id.
                    JSONObject data = new JSONObject(param);
                    String uid = data.optString("user_id");

                    UserPrefs userPrefs = new UserPrefs(this);
                    // The phone number is stored both as the account and as the mobile.
                    userPrefs.setAccount(phone);
                    userPrefs.setName(nickname);
                    userPrefs.setUserMobile(phone);
                    userPrefs.setPwd(password);
                    userPrefs.setUid(uid);

                    Intent intent = new Intent(RegisterActivityStep2.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, statusMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        } else if (event == ApiEndpoint.GET_REGISTER_CAPTCHA) {
            try {
                JSONObject response = new JSONObject(message);
                int statusCode = Integer.parseInt(response.optString("code"));
                String statusMessage = response.optString("msg");
                if (statusCode == 200) {
                    // Reset before messaging the handler so the countdown starts again at 60, and
                    // the resend button is disabled meanwhile.
                    countdown = 60;
                    handler.sendEmptyMessage(0);
                    resendButton.setEnabled(false);
                } else {
                    Toast.makeText(this, statusMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(event == ApiEndpoint.GET_REGEISTER_CODE){
            try {
                JSONObject response = new JSONObject(message);
                int statusCode = Integer.parseInt(response.optString("code"));
                if (statusCode == 200) {//请求成功
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Clearing the stored idea code makes the next SMS tap generate a new one.
                    userPrefs.setUserIdeaCode( "" );
                    JSONObject data = response.getJSONObject("data");
                    String param = data.getString("captcha");
                    this.captchaEdit.setText(param);
                    // Clearing isSending keeps later onResume calls from asking again.
                    isSending = false;
                } else {//请求失败
                    failCount++;
                    // The first and second failures each schedule StepTaskRunnable 5 seconds
                    // later; the third dismisses the wait dialog and clears isSending, ending the
                    // attempt.
                    if (failCount < 3) {//请求次数小于3次，继续请求
                        Handler handler = new Handler();
                        handler.postDelayed(new StepTaskRunnable(this), 5000);//5s后继续请求验证码
                    } else {//请求次数等于3次，取消获取验证码过程
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        isSending = false;
                    }
                }
            }catch ( JSONException e ){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        String[]  params;
        switch (v.getId()) {
            case R.id.close_window_layout:
                finish();
                break;
            case R.id.countdown_btn:
                RegisterCaptchaRequest request = new RegisterCaptchaRequest(this);
                params = request.requestRegisterCaptcha(phone);
                executeTask(ApiEndpoint.GET_REGISTER_CAPTCHA, params[0], params[1], 1);
                break;
            case R.id.receive_2g_code:
                isSending = true;
                String currentMillis = String.valueOf( System.currentTimeMillis() );
                String ideacode = null;
                // A stored idea code is reused, so repeated taps send the same code until a
                // successful code reply clears it.
                if( userPrefs.getUserIdeaCode() != null && !userPrefs.getUserIdeaCode().equals( "" )){
                    ideacode = userPrefs.getUserIdeaCode();
                }else{
                    // Takes the last 8 digits of the current millisecond time; e.g.
                    // "1111122223333" gives "22223333".
                    ideacode = currentMillis.substring( currentMillis.length() - 8, currentMillis.length() );
                    userPrefs.setUserIdeaCode( ideacode );
                }
                String toMobile = getString( R.string.getcaptcha_phone );
                // The message body is the idea code, a full-width comma, then the sms_content
                // string, sent to the number held in getcaptcha_phone.
                String content=ideacode+"，"+getString( R.string.sms_content );
                Intent intent = AppUtils.buildSmsIntent(toMobile, content);
                startActivity( intent );
                break;
            case R.id.submit2g_btn:
                String captcha = captchaEdit.getText().toString().trim();
                if (TextUtils.isEmpty(captcha)) {
                    captchaEdit.setError(getString(R.string.captcha_is_requried));
                    Toast.makeText(this, R.string.captcha_is_requried, Toast.LENGTH_SHORT).show();
                    break;
                }
                RegisterRequest registerRequest = new RegisterRequest(this);
                // phone fills two of the five positions, alongside password, nickname and the
                // trimmed captcha.
                params = registerRequest.register(phone, password, phone, nickname, captcha);
                executeTask(ApiEndpoint.REGISTERUSER, params[0], params[1], 1);
                break;
            default:
                break;
        }
    }

}
