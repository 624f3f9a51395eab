/*
 * Plain data holder that carries both the account fields of a user, such as token, session key,
 * nickname and avatar, and the fields of one chat message. Several extra methods are aliases that
 * read or write the same fields under other names, so one object can serve both uses.
 */
package com.drateno.mobtask.model;

public final class UserProfile {
	private String token;
	/**
	 * remark starts empty, state at 1 and loginType at 0; every other field starts null or 0.
	 */
	private String remark = "";
	/**
	 * Shared by the account and message uses; setState, setStatus and setSendStatus all write it.
	 */
	private int state = 1;
	private String nickname;
	private String email;
	private int loginType = 0;
	private String sessionKey;
	private String userId;
	private int gender;
	private int version;
	private String avatar;
	private String phone;
	// Chat message fields (talk_table). The sender is userId, its name nickname, and state is the
	// sent-OK flag (1 ok, 0 failed).
	private String content;
	private String time;
	private String taskId;
	private String messageId;
	/** 0 text, 1 image, 2 audio */
	private int type;
	/** 1 while the message is being sent; in memory only */
	private int sendState;
	/** 1 = unread (talk_read) */
	private int unread;
	/**
	 * Returned by both getThumbnailUrl and getImageUrl.
	 */
	private String thumbnailUrl;
	public final String getToken () {
		return this.token;
	}
	public final void setToken (String token) {
		this.token = token;
	}
	public final String getRemark () {
		return this.remark;
	}
	public final void setRemark (String remark) {
		this.remark = remark;
	}
	public final int getState () {
		return this.state;
	}
	public final void setState (int state) {
		this.state = state;
	}
	public final String getNickname () {
		return this.nickname;
	}
	public final void setNickname (String nickname) {
		this.nickname = nickname;
	}
	public final String getEmail () {
		return this.email;
	}
	public final void setEmail (String email) {
		this.email = email;
	}
	public final int getLoginType () {
		return this.loginType;
	}
	public final void setLoginType (int loginType) {
		this.loginType = loginType;
	}
	public final String getSessionKey () {
		return this.sessionKey;
	}
	public final void setSessionKey (String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public final String getUserId () {
		return this.userId;
	}
	public final void setUserId (String userId) {
		this.userId = userId;
	}
	public final int getGender () {
		return this.gender;
	}
	public final void setGender (int gender) {
		this.gender = gender;
	}
	public final int getVersion () {
		return this.version;
	}
	public final void setVersion (int version) {
		this.version = version;
	}
	public final String getAvatar () {
		return this.avatar;
	}
	public final void setAvatar (String avatar) {
		this.avatar = avatar;
	}
	public final String getPhone () {
		return this.phone;
	}
	public final void setPhone (String phone) {
		this.phone = phone;
	}
	public final String getContent () {
		return this.content;
	}
	public final void setContent (String content) {
		this.content = content;
	}
	public final String getTime () {
		return this.time;
	}
	public final void setTime (String time) {
		this.time = time;
	}
	public final String getTaskId () {
		return this.taskId;
	}
	public final void setTaskId (String taskId) {
		this.taskId = taskId;
	}
	public final String getMessageId () {
		return this.messageId;
	}
	public final void setMessageId (String messageId) {
		this.messageId = messageId;
	}
	public final int getType () {
		return this.type;
	}
	public final void setType (int type) {
		this.type = type;
	}
	/**
	 * Alias of setType, so the content type and type are one field.
	 */
	public final void setContentType (int type) { setType (type); }
	public final int getSendState () {
		return this.sendState;
	}
	public final void setSendState (int sendState) {
		this.sendState = sendState;
	}
	public final int getUnread () {
		return this.unread;
	}
	public final void setUnread (int unread) {
		this.unread = unread;
	}
	public final String getThumbnailUrl () {
		return this.thumbnailUrl;
	}
	public final void setThumbnailUrl (String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	/**
	 * getImageUrl returns the thumbnail URL, because no separate image URL field exists.
	 */
	public final String getImageUrl () { return getThumbnailUrl (); }
	/**
	 * The message sender and the account user share userId.
	 */
	public final String getSenderId () { return getUserId (); }
	/**
	 * Writes nickname, so the sender's name and the account nickname are one value.
	 */
	public final void setUserName (String userName) { setNickname (userName); }
	/**
	 * Both status setters here write the same state field.
	 */
	public final void setStatus (int status) { setState (status); }
	public final void setSendStatus (int status) { setState (status); }
}
