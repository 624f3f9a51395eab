/*
 * Builds the REGISTERUSER URL and a body with the account, password, mobile, nickname and captcha;
 * TaskApi URL-encodes only the password and the nickname. The array holds the URL, then the body.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class RegisterRequest extends BaseHttpRequest {

    public RegisterRequest(Context context) {
        super(context);
    }

    /**
     * 注册
     */
    public final String[] register(String account, String password,
            String mobile, String nickname, String code) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.REGISTERUSER);
        params[1] = TaskApi.registerParams(account, password, mobile, nickname,
                code);
        return params;
    }

}
