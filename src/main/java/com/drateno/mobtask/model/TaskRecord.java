/*
 * Holds one task row as private fields behind getters and setters, with no logic of its own.
 * AddParticipantGridActivity reads creatorId and executorId from a record returned by TaskDao and
 * compares each with the current user's id. That comparison decides whether the two placeholder
 * grid entries are added.
 */
package com.drateno.mobtask.model;

import java.io.Serializable;

public final class TaskRecord implements Serializable {
	
	private String note;
	private String userExpiryTime;
	/**
	 * AddParticipantGridActivity calls equals on the returned creatorId before this field, so
	 * creatorId is expected to be non-null there.
	 */
	private String executorId;
	private String imagePaths;
	private String userTaskState;
	private String editTime;
	private String finishTime;
	private String title;
	private String taskId;
	private String groupId;
	private String creatorId;
	private String date;
	/**
	 * count, flag and state are ints that default to 0; the string fields start null.
	 */
	private int count;
	private int flag;
	private int state;
	/**
	 * Starts at -1 and keeps that value until setPosition is called.
	 */
	private int position = -1;
	public final String getTaskId () {
		return this.taskId;
	}
	public final void setTaskId (String result) {
		this.taskId = result;
	}
	public final String getTitle () {
		return this.title;
	}
	public final void setTitle (String result) {
		this.title = result;
	}
	public final int getState () {
		return this.state;
	}
	public final void setState (int result) {
		this.state = result;
	}
	public final String getDate () {
		return this.date;
	}
	public final void setDate (String result) {
		this.date = result;
	}
	public final int getCount () {
		return this.count;
	}
	public final void setCount (int result) {
		this.count = result;
	}
	public final int getFlag () {
		return this.flag;
	}
	public final void setFlag (int result) {
		this.flag = result;
	}
	public final int getPosition () {
		return this.position;
	}
	public final void setPosition (int result) {
		this.position = result;
	}
	public final String getNote () {
		return this.note;
	}
	public final void setNote (String result) {
		this.note = result;
	}
	public final String getCreatorId () {
		return this.creatorId;
	}
	public final void setCreatorId (String result) {
		this.creatorId = result;
	}
	public final String getImagePaths () {
		return this.imagePaths;
	}
	public final void setImagePaths (String result) {
		this.imagePaths = result;
	}
	public final String getEditTime () {
		return this.editTime;
	}
	public final void setEditTime (String result) {
		this.editTime = result;
	}
	public final String getExecutorId () {
		return this.executorId;
	}
	public final void setExecutorId (String result) {
		this.executorId = result;
	}
	public final String getFinishTime () {
		return this.finishTime;
	}
	public final void setFinishTime (String result) {
		this.finishTime = result;
	}
	public final String getUserTaskState () {
		return this.userTaskState;
	}
	public final void setUserTaskState (String result) {
		this.userTaskState = result;
	}
	public final String getUserExpiryTime () {
		return this.userExpiryTime;
	}
	public final void setUserExpiryTime (String result) {
		this.userExpiryTime = result;
	}
	/**
	 * groupId has a setter but no getter, so it can be stored on a record but not read back
	 * through this class.
	 */
	public final void setGroupId (String groupId) {
		this.groupId = groupId;
	}
}
