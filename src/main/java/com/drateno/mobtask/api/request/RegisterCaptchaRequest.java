/*
 * Builds URL and body pairs for two captcha endpoints: GET_REGISTER_CAPTCHA, which sends only the
 * mobile number, and GET_REGEISTER_CODE, which sends the mobile number and a phone id. Each method
 * returns a new two-element array with the URL first and the body second.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class RegisterCaptchaRequest extends BaseHttpRequest {

    public RegisterCaptchaRequest(Context context) {
        super(context);
    }

    /**
     * 获取验证码
     */
    public final String[] requestRegisterCaptcha(String mobile) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.GET_REGISTER_CAPTCHA);
        params[1] = TaskApi.mobileParams(mobile);
        return params;
    }

    /**
     * 获得注册验证码到手机
     */
    public final String[] requestRegisterCode(String mobile, String phoneId) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.GET_REGEISTER_CODE);
        params[1] = TaskApi.mobilePhoneIdParams(mobile, phoneId);
        return params;
    }
}
