/*
 * Carries the data of a request to be synced: sender id, encoded content, an endpoint ordinal as
 * opCode, and two task ids.
 */
package com.drateno.mobtask.model;

public final class SyncRequest {
	public int sendType;
	public int opCode;
	public String taskId;
	public String parentId;
	public String userId;
	public String content;

	public SyncRequest (int sendType, String uid, String content, int opCode, String taskId, String parentId) {
		this.sendType = sendType;
		this.opCode = opCode;
		this.taskId = taskId;
		this.parentId = parentId;
		this.userId = uid;
		this.content = content;
	}
	/**
	 * Stores mainTaskId as taskId and taskId as parentId; sendType stays 0.
	 */
	public SyncRequest(String uid, String content, int opCode,
			String mainTaskId, String taskId) {
		this.opCode = opCode;
		this.taskId = mainTaskId;
		this.parentId = taskId;
		this.userId = uid;
		this.content = content;
	}
}
