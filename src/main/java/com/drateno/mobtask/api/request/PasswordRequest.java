/*
 * Builds the EDIT_USERPWD URL and a body carrying the old and new passwords, both URL-encoded by
 * TaskApi, returned as URL then body.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class PasswordRequest extends BaseHttpRequest {

    public PasswordRequest(Context context) {
        super(context);
    }

    /**
     * 修改密码
     */
    public final String[] editPassword(String oldPwd, String newPwd) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.EDIT_USERPWD);
        params[1] = TaskApi.passwordChangeParams(oldPwd, newPwd);
        return params;
    }

}
