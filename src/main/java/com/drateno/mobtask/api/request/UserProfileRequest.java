/*
 * Builds URL and body pairs for changing the user's nickname and for editing the note on a
 * contact. Both methods use the taskApi field from the base class. TaskApi URL-encodes the
 * nickname and the note but not the user id, and each method returns the URL, then the body.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class UserProfileRequest extends BaseHttpRequest {
    private Context context;

    public UserProfileRequest(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 修改昵称
     */
    public final String[] modifyNickname(String nickname) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.MODIFY_USER_NICKNAME);
        params[1] = TaskApi.nicknameParams(nickname);
        return params;
    }

    /**
     * 编辑好友关系备注
     */
    public final String[] editContactNote(String userId, String note) {
        String[] params = new String[2];
        params[0] = taskApi.buildUrl(ApiEndpoint.RELATION_CONTACTNOTE);
        params[1] = TaskApi.userNoteParams(userId, note);
        return params;
    }

}
