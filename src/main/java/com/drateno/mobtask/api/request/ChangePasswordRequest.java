/*
 * Pairs the FINDCHANGEPWD URL with a body carrying the captcha, account and new password, returned
 * as an array holding the URL at index 0 and the body at index 1.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class ChangePasswordRequest extends BaseHttpRequest {

    public ChangePasswordRequest(Context context) {
        super(context);
    }

    /**
     * 修改密码
     */
    public final String[] changePassword(String code, String account,
            String password) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.FINDCHANGEPWD);
        params[1] = TaskApi.changePasswordParams(code, account, password);
        return params;
    }

}
