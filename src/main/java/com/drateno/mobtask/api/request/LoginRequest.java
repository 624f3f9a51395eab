/*
 * Builds the USER_LOGIN URL and the login body as a two-element array. It keeps its own copy of
 * the Context and gets the TaskApi singleton again, which is the same instance the base
 * constructor has already stored.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class LoginRequest extends BaseHttpRequest {
    private Context context;

    public LoginRequest(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 登录
     */
    public final String[] login(String account, String password) {
        String[] params = new String[2];
        params[0] = TaskApi.getInstance(context).buildUrl(
                ApiEndpoint.USER_LOGIN);
        params[1] = TaskApi.loginParams(account, password);
        return params;
    }

}
