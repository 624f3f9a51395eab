package com.drateno.mobtask.model;

/**
 * Holder for the signed-in user's data. Defaults are remark "", state 1 and loginType 0. The
 * remaining strings stay null and gender and version stay 0 until set.
 */
public final class UserProfile {
	private String token;
	private String remark = "";
	/**
	 * Starts at 1, not 0, so a fresh profile does not read as the zero state.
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
}
