/*
 * Builds the INVITEUSERENGINE URL and a body that sends the caller's contacts string unchanged as
 * mobiles: URL at index 0, body at index 1.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class InviteUserRequest extends BaseHttpRequest {

    public InviteUserRequest(Context context) {
        super(context);
    }

    /**
     * 发送邀请
     */
    public final String[] inviteUser(String contacts) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.INVITEUSERENGINE);
        params[1] = TaskApi.mobilesParams(contacts);
        return params;
    }

}
