/*
 * Holds one subtask as a plain set of fields with getters and setters and no logic of its own.
 * AddTaskActivity fills mainTaskId, status 0, taskTime, taskId, title, userId and extra before
 * handing the object to SubtaskDao.insertSubtask. Remark, count, flag and sortOrder are left at
 * their defaults there.
 */
package com.drateno.mobtask.model;

public final class LocalTask {
	private String remark;
	/**
	 * AddTaskActivity stores the subtask's deadline here as a millisecond string, or "0" when none
	 * was picked.
	 */
	private String extra;
	/**
	 * Id of the parent task this subtask belongs to.
	 */
	private String mainTaskId;
	private String taskId;
	private String taskTime;
	private String userId;
	private String title;
	private int count;
	private int flag;
	private int status;
	private int sortOrder;
	public final int getCount () {
		return this.count;
	}
	public final void setCount (int count) {
		this.count = count;
	}
	public final int getFlag () {
		return this.flag;
	}
	public final void setFlag (int flag) {
		this.flag = flag;
	}
	public final String getRemark () {
		return this.remark;
	}
	public final void setRemark (String remark) {
		this.remark = remark;
	}
	public final String getExtra () {
		return this.extra;
	}
	public final void setExtra (String extra) {
		this.extra = extra;
	}
	public final String getMainTaskId () {
		return this.mainTaskId;
	}
	public final void setMainTaskId (String mainTaskId) {
		this.mainTaskId = mainTaskId;
	}
	public final String getTaskId () {
		return this.taskId;
	}
	public final void setTaskId (String taskId) {
		this.taskId = taskId;
	}
	public final String getTaskTime () {
		return this.taskTime;
	}
	public final void setTaskTime (String taskTime) {
		this.taskTime = taskTime;
	}
	public final String getUserId () {
		return this.userId;
	}
	public final void setUserId (String userId) {
		this.userId = userId;
	}
	public final String getTitle () {
		return this.title;
	}
	public final void setTitle (String title) {
		this.title = title;
	}
	public final int getStatus () {
		return this.status;
	}
	public final void setStatus (int status) {
		this.status = status;
	}
	public final int getSortOrder () {
		return this.sortOrder;
	}
	public final void setSortOrder (int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
