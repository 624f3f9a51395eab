/*
 * Builds the FINDUSERPWD_CAPTCHA URL and a body holding only the account: index 0 is the URL with
 * the common query, and index 1 is the body.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class PasswordCaptchaRequest extends BaseHttpRequest {

    public PasswordCaptchaRequest(Context context) {
        super(context);
    }

    /**
     * 获取验证码
     */
    public final String[] requestPasswordCaptcha(String account) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.FINDUSERPWD_CAPTCHA);
        params[1] = TaskApi.accountParams(account);
        return params;
    }

}
