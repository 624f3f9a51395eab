/*
 * Builds request descriptors for task operations: listing, detail, creating, deleting, hiding and
 * editing tasks. Each method resolves its endpoint with the inherited taskApi and pairs it with a
 * parameter string from a matching static TaskApi helper, returning {url, params}. Nothing is sent
 * from here.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;

public final class TaskRequests extends BaseHttpRequest {
    public TaskRequests(Context context) {
        super(context);
	// Also keeps the context in the inherited context field once the base constructor has run.
	this.context = context;
    }

    /**
     * Unlike the talk list request, offset and limit reach the helper as ints rather than strings.
     */
    public final String[] mainTaskListRequest(int offset, int limit) {
	String name = this.taskApi.buildUrl(ApiEndpoint.MAIN_TASK_LIST);
    	String post = TaskApi.paginationParams(offset, limit);

    	return new String[]{name, post};
    }

    public final String[] taskDetailRequest(String taskId) {
        String url = this.taskApi.buildUrl(ApiEndpoint.GET_TASK_DETAIL);
        // Detail, delete and hide each take only a task id, yet each uses a different TaskApi
        // helper, so every endpoint keeps its own parameter format.
        return new String[]{url, TaskApi.taskIdParam(taskId)};
    }

    public final String[] addSubtaskRequest(String mainTaskId, String subtaskName, String trustees, String expiryTime) {
        String url = this.taskApi.buildUrl(ApiEndpoint.ADD_SUBTASK);
        return new String[]{url, TaskApi.addSubtaskParams(mainTaskId, subtaskName, trustees, expiryTime)};
    }

    public final String[] deleteTaskRequest(String taskId) {
        String url = this.taskApi.buildUrl(ApiEndpoint.DEL_TASK);
        return new String[]{url, TaskApi.taskIdOnlyParams(taskId)};
    }

    public final String[] addTaskRequest(String name, String expiryTime) {
        String url = this.taskApi.buildUrl(ApiEndpoint.ADD_TASK);
        return new String[]{url, TaskApi.taskNameExpiryParams(name, expiryTime)};
    }

    public final String[] hideMainTaskRequest(String taskId) {
        String url = this.taskApi.buildUrl(ApiEndpoint.HIDE_MAIN_TASK);
        return new String[]{url, TaskApi.taskIdQueryParams(taskId)};
    }

    public final String[] editTaskNoteRequest(String taskId, String note) {
        String url = this.taskApi.buildUrl(ApiEndpoint.EDIT_TASK_NOTE);
        return new String[]{url, TaskApi.taskNoteParams(taskId, note)};
    }

    public final String[] editTaskProgressRequest(String taskId, String progress) {
        String url = this.taskApi.buildUrl(ApiEndpoint.EDIT_TASK_PROGRESS);
        return new String[]{url, TaskApi.progressParams(taskId, progress)};
    }

    public final String[] editTaskTypeRequest(String taskId, String state) {
        String url = this.taskApi.buildUrl(ApiEndpoint.EDIT_TASK_TYPE);
        return new String[]{url, TaskApi.taskStateParams(taskId, state)};
    }

    /**
     * expiryTime is passed on as the caller's string, with no parsing or checking here.
     */
    public final String[] setTaskExpireTimeRequest(String taskId, String expiryTime) {
        String url = this.taskApi.buildUrl(ApiEndpoint.SET_TASK_EXPIR_TIME);
        return new String[]{url, TaskApi.expiryTimeParams(taskId, expiryTime)};
    }

}
