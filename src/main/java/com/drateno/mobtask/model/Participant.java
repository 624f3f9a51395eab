package com.drateno.mobtask.model;

import android.text.TextUtils;

import com.drateno.mobtask.util.AppUtils;

import java.io.Serializable;

/**
 * Contact entry. The constructor normalizes its input, so the field initializers below only apply
 * to objects that skip this constructor.
 */
public final class Participant implements Serializable {

	public Participant (String id, String nickname, String phone, String level, String name, String extra, String displayName, String sortName, int type, int flag) {
		this.participantId = id;
		this.nickname = nickname;

		this.phone = phone;
		// level becomes "0" whenever AppUtils.isValid rejects the given value.
		if (AppUtils.isValid (level)) {
			this.level = level;
		}else {
			this.level = "0";
		}
		// A null name stays null. Any other name is trimmed.
		if (name != null) {
			this.name = name.trim ();
		}else {
			this.name = name;
		}
		this.extra = extra;
		// A null or empty displayName falls back to phone, which may itself be null.
		if (TextUtils.isEmpty (displayName)) {
			this.displayName = phone;
		}else {
			this.displayName = displayName;
		}

		// falls back to the untrimmed name
		if (sortName != null && !TextUtils.isEmpty (sortName)) {
			this.sortName = sortName.trim ();
		}else {
			this.sortName = name;
		}
		this.type = type;
		this.flag = flag;
	}
	 
	//用户ID 
	public String participantId = "";

	public String nickname = "";

	public String phone = "";

	public String level = "";

	public String name = "";

	public String extra = "";

	public String displayName = "";

	public String sortName = "";

	public int type;

	public int flag;
}
