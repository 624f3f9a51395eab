/*
 * Builds URL and body pairs for contact, inviter, executor, joiner and push-channel endpoints.
 * Each method returns a new two-element array: the URL with TaskApi's common query at index 0 and
 * the form body at index 1. The URLs come from the TaskApi singleton reached through the Context
 * this class keeps, which is the same instance the base class holds.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class TaskMemberRequest extends BaseHttpRequest {
    private Context context;

    public TaskMemberRequest(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 获取联系人
     */
    public final String[] fetchContacts() {
        String[] params = new String[2];
        params[0] = TaskApi.getInstance(context).buildUrl(
                ApiEndpoint.GET_CONTACTS);
        // The contact list sends no extra fields, so the body is an empty string rather than null;
        // postRequest still goes through its write step and writes zero bytes.
        params[1] = "";
        return params;
    }

    /**
     * 删除联系人
     */
    public final String[] deleteContacts(String contacts) {
        String[] params = new String[2];
        params[0] = TaskApi.getInstance(context).buildUrl(
                ApiEndpoint.DEL_CONTACTS);
        // The contacts string is sent unchanged as user_ids; joining several ids is left to the
        // caller.
        params[1] = TaskApi.userIdsParams(contacts);
        return params;
    }

    /**
     * 删除邀请
     */
    public final String[] deleteInviter(String contacts) {
        String[] params = new String[2];
        params[0] = TaskApi.getInstance(context).buildUrl(
                ApiEndpoint.DEL_INVITER);
        // The argument is sent as the mobile field, so callers pass a mobile number here.
        params[1] = TaskApi.mobileOnlyParams(contacts);
        return params;
    }

    /**
     * 编辑任务执行者
     */
    public final String[] editTaskExecutor(String taskId, String executorId) {
        String[] params = new String[2];
        params[0] = TaskApi.getInstance(context).buildUrl(
                ApiEndpoint.EDIT_TASK_EXE);
        params[1] = TaskApi.executorParams(taskId, executorId);
        return params;
    }

    /**
     * 上传百度推送信息
     */
    public final String[] uploadBaiduInfo(String userId, String channelId) {
        String[] params = new String[2];
        params[0] = TaskApi.getInstance(context).buildUrl(
                ApiEndpoint.UPLOAD_BAIDU_INFO);
        // userId and channelId are sent as bd_user_id and bd_channel_id without encoding.
        params[1] = TaskApi.bdChannelParams(userId, channelId);
        return params;
    }

    /**
     * 添加任务参与人员
     */
    public final String[] addTaskJoiner(String taskId, String joinerId) {
        String[] params = new String[2];
        params[0] = TaskApi.getInstance(context).buildUrl(
                ApiEndpoint.ADD_TASK_JOINER);
        params[1] = TaskApi.joinerParams(taskId, joinerId);
        return params;
    }

    /**
     * 删除任务参与人员
     */
    public final String[] deleteTaskJoiner(String taskId, String joinerId) {
        String[] params = new String[2];
        params[0] = TaskApi.getInstance(context).buildUrl(
                ApiEndpoint.DEL_TASK_JOINER);
        // The body has the same shape as in addTaskJoiner; only the endpoint differs.
        params[1] = TaskApi.joinerRemoveParams(taskId, joinerId);
        return params;
    }

}
