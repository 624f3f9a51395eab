/*
 * Persists app-level settings in the private SharedPreferences file named by prefName: the update
 * message and URL, the app version, the invite text and two guide flags. One editor made in the
 * constructor serves every write. Each setter commits synchronously before returning, so a getter
 * called right after sees the new value.
 */
package com.drateno.mobtask.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public final class ConfigPrefs {
    /**
     * Public and not final, but read only in the constructor, so changing it affects only
     * instances made afterwards.
     */
    public static String prefName = "config_pre";
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public ConfigPrefs(Context context) {
        this.prefs = context.getSharedPreferences(prefName, 0);
        // Shared by all setters; because each put is committed at once, no edits stay pending
        // between calls.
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
     * The guide flags are inverted: they default to true and are set to false once done, so
     * isUserGuideOne keeps returning true until this runs.
     */
    public final void setUserGuideOneDone() {
        putBoolean("user_guide_one", false);
    }

    public final void setAppUrl(String appUrl) {
        putString("app_url", appUrl);
    }

    public final void setAdviceUpgrade(boolean adviceUpgrade) {
        putBoolean("advice_upgrade", adviceUpgrade);
    }

    public final void setInviteMsgContent(String inviteMsgContent) {
        putString("invite_msg_content", inviteMsgContent);
    }

    public final boolean isUserGuideOne() {
        return this.prefs.getBoolean("user_guide_one", true);
    }

    public final void setUserGuideTwoDone() {
        putBoolean("user_guide_two", false);
    }

    public final void setAppUpdateMsg(String msg) {
        putString("app_update_msg", msg);
    }

    public final void setAppUpdateUrl(String appUrl) {
        putString("app_update_url", appUrl);
    }

    public final boolean isUserGuideTwo() {
        return this.prefs.getBoolean("user_guide_two", true);
    }

    public final String getInviteMsgContent() {
        return this.prefs.getString("invite_msg_content", "");
    }

    public final void setAppVersion(String version) {
        putString("app_version", version);
    }

    public final String getAppUpdateMsg() {
        return this.prefs.getString("app_update_msg", "");
    }

    public final String getAppUpdateUrl() {
        return this.prefs.getString("app_update_url", "");
    }

    public final boolean isAdviceUpgrade() {
        return this.prefs.getBoolean("advice_upgrade", false);
    }

    public final String getAppVersion() {
        return this.prefs.getString("app_version", "");
    }
}
