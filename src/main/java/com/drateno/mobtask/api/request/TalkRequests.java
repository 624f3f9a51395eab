/*
 * Builds request descriptors for a task's conversation. Each method gets the endpoint URL from the
 * inherited taskApi and the parameter string from a static TaskApi helper. It returns a
 * two-element array of URL, then parameters, for the caller to send.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class TalkRequests extends BaseHttpRequest {
    public TalkRequests(Context context) {
        super(context);
    }

    /**
     * offset and limit are turned into decimal strings here, while tasktime goes to the helper
     * unchanged as a long.
     */
    public final String[] talkListRequest(String taskId, int offset, int limit, long tasktime) {
        String name = this.taskApi.buildUrl(ApiEndpoint.GET_TALK_LIST);
        return new String[]{name, TaskApi.taskOffsetTimeParams(taskId, String.valueOf(offset), String.valueOf(limit), tasktime)};
    }

    public final String[] sendMessageRequest(String taskId, String note) {
        String url = this.taskApi.buildUrl(ApiEndpoint.SEND_MESSAGE);
        return new String[]{url, TaskApi.commentNoteParams(taskId, note)};
    }

    public final String[] uploadLastTalkTimeRequest(String taskId, String lastTalkTime) {
        String url = this.taskApi.buildUrl(ApiEndpoint.UPLOAD_LAST_TALK_TIME);
        return new String[]{url, TaskApi.lastReadTimeParams(taskId, lastTalkTime)};
    }
}
