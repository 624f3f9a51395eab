package com.drateno.mobtask.model;

import android.text.TextUtils;

import com.drateno.mobtask.util.AppUtils;

import java.io.Serializable;

/**
 * Contact entry. The constructor normalizes its input, so the field initializers below only apply
 * to objects that skip this constructor.
 */
public final class Participant implements Serializable {

	public Participant (String id, String account, String name, String mobile, String namePinyin, String avatar, String displayName, String sortName, int type, int flag) {
		this.participantId = id;
		this.account = account;

		this.name = name;
		// mobile becomes "0" whenever AppUtils.isNumeric rejects the given value.
		if (AppUtils.isNumeric(mobile)) {
			this.mobile = mobile;
		}else {
			this.mobile = "0";
		}
		// A null name stays null. Any other name is trimmed.
		if (namePinyin != null) {
			this.namePinyin = namePinyin.trim ();
		}else {
			this.namePinyin = namePinyin;
		}
		this.avatar = avatar;
		// A null or empty displayName falls back to name, which may itself be null.
		if (TextUtils.isEmpty (displayName)) {
			this.displayName = name;
		}else {
			this.displayName = displayName;
		}

		// falls back to the untrimmed name
		if (sortName != null && !TextUtils.isEmpty (sortName)) {
			this.sortName = sortName.trim ();
		}else {
			this.sortName = namePinyin;
		}
		this.type = type;
		this.flag = flag;
	}
	 
	//用户ID 
	public String participantId = "";

	public String account = "";

	public String name = "";

	public String mobile = "";

	public String namePinyin = "";

	public String avatar = "";

	public String displayName = "";

	public String sortName = "";

	public int type;

	public int flag;
}
