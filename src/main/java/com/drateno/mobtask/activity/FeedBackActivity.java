/*
 * Sends user feedback. A type is chosen from three radio buttons and free text is entered in an
 * edit box. Both are posted to the FEEDBACK endpoint as a hand-built form body. Submission is
 * blocked until the text is non-empty and a type has been checked. A 200 reply shows a success
 * toast without closing the screen. Other codes show the server's reason in a dialog.
 */
package com.drateno.mobtask.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    RadioButton optionRadio1;
    RadioButton optionRadio2;
    RadioButton optionRadio3;
    LinearLayout submitLayout;
    EditText contentEdit;

    /**
     * 0 means no option chosen yet. option_1 to option_3 set 1 to 3.
     */
    int feedbackType = 0;
    String feedbackContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        optionRadio1 = (RadioButton) findViewById(R.id.option_1);
        optionRadio2 = (RadioButton) findViewById(R.id.option_2);
        optionRadio3 = (RadioButton) findViewById(R.id.option_3);
        optionRadio1.setOnCheckedChangeListener(this);
        optionRadio2.setOnCheckedChangeListener(this);
        optionRadio3.setOnCheckedChangeListener(this);

        contentEdit = (EditText) findViewById(R.id.feedback_edit);

        submitLayout = (LinearLayout) findViewById(R.id.submit_feedback);
        submitLayout.setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);
        // The keyboard is shown on open.
        AppUtils.showKeyboard(this, 200L);
    }

    @Override
    public final void onTaskResult(ApiEndpoint apiName, Object result) {
        super.onTaskResult(apiName, result);
        // Any call shows the failure toast.
        Toast.makeText(this, R.string.feedback_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onTaskMessage(ApiEndpoint apiName, String response) {
        super.onTaskMessage(apiName, response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            // Only code 200 counts as success. The screen stays open, so the same text could be
            // sent again.
            if (Integer.parseInt(jsonObject.optString("code")) == 200) {
                Toast.makeText(FeedBackActivity.this, R.string.feedback_success, Toast.LENGTH_LONG).show();
            } else {
                // 失败的原因
                String reason = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                DialogUtils.createConfirmDialog(FeedBackActivity.this, getString(R.string.cancel), reason, new FeedBackCancelListener(this)).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中的反馈类型
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the newly checked button updates the value; uncheck events are ignored. Example:
        // moving from option_2 to option_3 sets 3, and the uncheck of option_2 changes nothing.
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.option_1:
                    feedbackType = 1;
                    break;
                case R.id.option_2:
                    feedbackType = 2;
                    break;
                case R.id.option_3:
                    feedbackType = 3;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 标头左上角的按钮
            case R.id.action_back:
                finish();
                break;
            // 提交
            case R.id.submit_feedback:
                // Trimmed, so text made only of spaces counts as empty.
                feedbackContent = contentEdit.getText().toString().trim();
                // 判断是否输入了反馈内容
                if (TextUtils.isEmpty(feedbackContent)) {
                    // Text is checked before type, so an empty form reports the missing text
                    // first.
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_empty, Toast.LENGTH_LONG).show();
                } else if (feedbackType == 0) {
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_option_none, Toast.LENGTH_LONG).show();
                } else {
                    // The content is Uri.encode'd, so characters like '&' or '=' cannot split the
                    // form body. For example, "a&b" is sent as "a%26b". The integer type needs no
                    // encoding.
                    executeTask(ApiEndpoint.FEEDBACK, TaskApi.getInstance(this).buildUrl(ApiEndpoint.FEEDBACK),
                            "feedback_type=" + feedbackType + "&feedback_content=" + Uri.encode(feedbackContent), 1);
                }

                break;
            default:
                break;
        }
    }
}
