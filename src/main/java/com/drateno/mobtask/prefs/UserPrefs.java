/*
 * Persists the signed-in user's data in the private SharedPreferences file named by prefName: uid,
 * account, password, name, avatar URL, mobile number, a channel id, a second uid and several
 * flags. Like ConfigPrefs, it reuses one editor from the constructor and commits after every
 * write, so a read right after a setter sees the new value. When a key has never been written,
 * string getters return an empty string and boolean getters return false.
 */
package com.drateno.mobtask.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public final class UserPrefs {
    /**
     * Public and not final, but read only in the constructor, so a change affects only instances
     * made afterwards.
     */
    public static String prefName = "user_pre";
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public UserPrefs(Context context) {
        this.prefs = context.getSharedPreferences(prefName, 0);
        this.editor = this.prefs.edit();
    }

    private void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    private void putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    /**
     * Removes every key in this file, not only the user fields, and commits; afterwards each
     * getter returns its default, "" or false.
     */
    public final void clearAll() {
        this.editor.clear();
        this.editor.commit();
    }

    public final void setUid(String uid) {
        putString("uid", uid);
    }

    /**
     * Within this class, only this setter and clearAll change the flag.
     */
    public final void setFirstLoginRefresh(boolean firstLoginRefresh) {
        putBoolean("first_login_refresh", firstLoginRefresh);
    }

    public final String getUid() {
        return this.prefs.getString("uid", "");
    }

    public final void setAccount(String account) {
        putString("account", account);
    }

    public final void setUploadBaiduInfoSuccess(boolean uploadBaiduInfoSuccess) {
        putBoolean("upload_baiduinfo_success", uploadBaiduInfoSuccess);
    }

    public final String getAccount() {
        return this.prefs.getString("account", "");
    }

    public final void setPwd(String pwd) {
        putString("pwd", pwd);
    }

    public final String getPwd() {
        return this.prefs.getString("pwd", "");
    }

    public final void setName(String name) {
        putString("name", name);
    }

    public final String getName() {
        return this.prefs.getString("name", "");
    }

    public final void setAvatarUrl(String avatarUrl) {
        // Keys mix camelCase and snake_case, and a saved value is found only under its exact key
        // string, so renaming a key strands the data already on the device.
        putString("avatarUrl", avatarUrl);
    }

    public final String getAvatarUrl() {
        return this.prefs.getString("avatarUrl", "");
    }

    public final void setUserMobile(String userMobile) {
        putString("userMobile", userMobile);
    }

    public final String getUserMobile() {
        return this.prefs.getString("userMobile", "");
    }

    public final void setBaiduChannelId(String baiduChannelId) {
        putString("baidu_channel_id", baiduChannelId);
    }

    public final String getBaiduChannelId() {
        return this.prefs.getString("baidu_channel_id", "");
    }

    public final void setBaiduUid(String baiduUid) {
        putString("baidu_uid", baiduUid);
    }

    public final String getBaiduUid() {
        return this.prefs.getString("baidu_uid", "");
    }

    public final void setUserIdeaCode(String userIdeaCode) {
        putString("user_idea_code", userIdeaCode);
    }

    public final boolean isFirstLoginRefresh() {
        return this.prefs.getBoolean("first_login_refresh", false);
    }

    public final boolean isUploadBaiduInfoSuccess() {
        return this.prefs.getBoolean("upload_baiduinfo_success", false);
    }

    public final String getUserIdeaCode() {
        return this.prefs.getString("user_idea_code", "");
    }
}
