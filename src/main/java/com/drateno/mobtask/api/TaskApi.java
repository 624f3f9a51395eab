/*
 * Builds the request URLs and form-style parameter strings that the request classes send to the
 * task server. buildUrl takes the path whose index in the paths table equals an ApiEndpoint
 * value's ordinal. It puts that path after the fixed server base and then appends a query of
 * common values: app version name, platform, language, the signed-in uid from UserPrefs and a
 * device id. Each static *Params helper joins its arguments into a key=value&... body; only some
 * values go through Uri.encode, and the rest are inserted as given. A single shared instance, made
 * on the first getInstance call, holds the Context and UserPrefs that the common query reads.
 */
package com.drateno.mobtask.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;

/**
 * Utility class for building API relevant URLs and request parameters
 * 
 */
public final class TaskApi {
    /**
     * Lazily created shared instance: it stays null until the first getInstance call, and every
     * later call returns that same object.
     */
    private static TaskApi instance = null;
    /**
     * Source of the uid that buildCommonParams appends to every URL built by this instance.
     */
    private UserPrefs userSession;
    /**
     * Context from the first getInstance caller; contexts passed on later calls are ignored, so
     * the package name, version and device id are read through this one.
     */
    private Context context;

    private TaskApi(Context context) {
        userSession = new UserPrefs(context);
        this.context = context;
    }

    /**
     * Synchronized so two threads calling at the same time cannot both see null and build two
     * instances; the context argument only has an effect on the first call.
     */
    public synchronized static TaskApi getInstance(Context context) {
        if (instance == null) {
            instance = new TaskApi(context);
        }
        return instance;
    }

    // This has to be matched with values from "ApiEndpoint".
    public static String[] paths = new String[] { "/login", // USER_LOGIN
            "/task_list", // MAIN_TASK_LIST
            "/add_task", // ADD_TASK
            "/task_detail", // GET_TASK_DETAIL
            "/edit_task_note", // EDIT_TASK_NOTE
            "/edit_task_progress", // EDIT_TASK_PROGRESS
            "/add_subtask", // ADD_SUBTASK
            "/contact_list", // GET_CONTACTS
            "/edit_task_executor", // EDIT_TASK_EXE
            "/task_comment_list", // GET_TALK_LIST
            "/add_comment", // SEND_MESSAGE
            "/edit_push_ids", // UPLOAD_BAIDU_INFO
            "/edit_task_state", // EDIT_TASK_TYPE
            "/add_task_joiner", // ADD_TASK_JOINER
            "/change_password", // EDIT_USERPWD
            "/edit_user_note", // RELATION_CONTACTNOTE
            "/delete_task", // DEL_TASK
            "/edit_avatar", // EDIT_USER_AVATAR
            "/delete_participants", // DEL_TASK_JOINER
            "/edit_task_progress", // EDIT_SUBTASK_PROGRESS
            "/get_captcha", // GET_REGISTER_CAPTCHA
            "/register", // REGISTERUSER
            "/user_forget_password", // FINDUSERPWD_CAPTCHA
            "/forget_get_password", // FINDCHANGEPWD
            "/invite_mobile", // INVITEUSERENGINE
            "/edit_avatar", // UPLOAD_PERSONAL_IMAGE
            "/edit_nickname", // MODIFY_USER_NICKNAME
            "/last_read_time", // UPLOAD_LAST_TALK_TIME
            "/get_subtask_record", // GET_SUBTASK_DETAIL
            "/del_relationship", // DEL_CONTACTS
            "/add_subtask_note", // ADD_SUBTASK_DESC
            "/delete_inviter", // DEL_INVITER
            "/get_captcha_msg", // GET_REGEISTER_CODE
            "/hide_task_byid", //HIDE_MAIN_TASK
            "/set_task_expirytime", //SET_TASK_EXPIR_TIME
            "/feedback", // FEEDBACK
    };

    /**
     * Build API URL with API paths and context parameters
     * 
     * @param path
     *            ApiEndpoint value
     * @return API URL
     */
    public final String buildUrl(ApiEndpoint path) {
        // The result is base + path + "?" + common query. For example, if USER_LOGIN is the first
        // ApiEndpoint constant, ordinal 0 selects "/login", giving
        // base/login?version=...&ot=android&language=ch&uid=...&device_id=....
        StringBuffer putUrl = new StringBuffer();
        putUrl.append("https://www.taskservice.example/taskweb");
        // Lookup by ordinal needs ApiEndpoint's constants and this array to match entry for entry.
        // Reordering or inserting a constant without the same change here sends requests to the
        // wrong path, and an ordinal past the end throws ArrayIndexOutOfBoundsException.
        putUrl.append(paths[path.ordinal()])
                .append("?").append(buildCommonParams());
        // trim only strips whitespace at the two ends of the URL, such as any trailing whitespace
        // in the device id, which is the last value.
        return putUrl.toString().trim();
    }

    /** Context parameters */
    private String buildCommonParams() {
        // Produces version=<versionName>&ot=android&language=ch&uid=<uid>&device_id=<id>; none of
        // these values is URL-encoded here.
        StringBuffer params = new StringBuffer();

        // Send version name as param
        params.append("version").append("=");
        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 asks for the basic package info; only versionName is read from it.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                params.append(pi.versionName);
            } else {
                // A null PackageInfo leaves the version empty, so the query starts
                // "version=&ot=android".
                params.append("");
            }
        } catch (PackageManager.NameNotFoundException e1) {
            // A missing package is only logged; the version stays empty and the rest of the query
            // is still appended.
            e1.printStackTrace();
        }

        // Send client platform as param
        params.append("&").append("ot").append("=").append("android");

        // Send client language as param
        params.append("&").append("language").append("=").append("ch");

        // Send current logged-in uid to the server as param
        params.append("&").append("uid").append("=")
                .append(userSession.getUid());

        // The device id comes from AppUtils and is appended as the last value of the query.
        params.append("&").append("device_id").append("=")
                .append(AppUtils.getDeviceId(context));

        return params.toString();
    }

    /**
     * For example, offset 20 and length 10 give "offset=20&length=10".
     */
    public static String paginationParams(final int offset, final int length) {
        return "offset=" + offset + "&length=" + length;
    }

    /**
     * taskIdOnlyParams, commentTaskIdParams and taskIdQueryParams return the same text: "task_id="
     * followed by the raw id.
     */
    public static String taskIdParam(final String taskId) {
        return "task_id=" + taskId;
    }

    /**
     * Only the password goes through Uri.encode, so a password like "a&b" is sent as "a%26b" and
     * cannot split the body; the account is inserted as it is.
     */
    public static String loginParams(String account, String password) {
        return "account=" + account + "&password=" + Uri.encode(password);
    }

    /**
     * Only new_password is encoded; the captcha and the account are inserted unchanged.
     */
    public static String changePasswordParams(String captcha, String account,
            String password) {
        return "captcha=" + captcha + "&account=" + account
                + "&new_password=" + Uri.encode(password);
    }

    /**
     * time is a long, written in decimal; offset and length are strings passed through as given.
     */
    public static String taskOffsetTimeParams(String taskId, String offset,
            String length, long time) {
        return "task_id=" + taskId + "&offset=" + offset + "&length=" + length
                + "&time=" + time;
    }

    /**
     * None of the four values is encoded, so the subtask name is sent exactly as the caller passes
     * it.
     */
    public static String addSubtaskParams(String taskId, String executorId,
            String content, String expirTime) {
        return "task_id=" + taskId + "&executor_id=" + executorId
                + "&subtask_name=" + content + "&expiry_time=" + expirTime;
    }

    /**
     * Password and nickname go through Uri.encode; account, mobile and captcha do not.
     */
    public static String registerParams(String account, String password,
            String mobile, String nick, String code) {
        return "account=" + account + "&password=" + Uri.encode(password) + "&mobile="
                + mobile + "&nickname=" + Uri.encode(nick) + "&captcha=" + code;
    }

    /**
     * The contacts string is sent unchanged as mobiles; joining several numbers is left to the
     * caller.
     */
    public static String mobilesParams(String contacts) {
        return "mobiles=" + contacts;
    }

    public static String taskNameExpiryParams(String taskName, String expiryTime) {
        return "task_name=" + taskName + "&expiry_time=" + expiryTime;
    }

    public static String mobileParams(String mobile) {
        return "mobile=" + mobile;
    }

    public static String taskNoteParams(String taskId, String content) {
        return "task_id=" + taskId + "&note=" + Uri.encode(content);
    }

    public static String accountParams(String account) {
        return "account=" + account;
    }

    /**
     * Builds the same text as progressUpdateParams.
     */
    public static String progressParams(String taskId, String progress) {
        return "task_id=" + taskId + "&progress=" + progress;
    }

    public static String taskIdOnlyParams(String taskId) {
        return "task_id=" + taskId;
    }

    public static String progressUpdateParams(String taskId, String progress) {
        return "task_id=" + taskId + "&progress=" + progress;
    }

    public static String nicknameParams(String nickname) {
        return "nickname=" + Uri.encode(nickname);
    }

    public static String executorParams(String taskId, String uid) {
        return "task_id=" + taskId + "&executor_id=" + uid;
    }

    public static String commentTaskIdParams(String taskId) {
        return "task_id=" + taskId;
    }

    public static String commentNoteParams(String taskId, String content) {
        return "task_id=" + taskId + "&comment_note=" + Uri.encode(content);
    }

    public static String userIdsParams(String ids) {
        return "user_ids=" + ids;
    }

    public static String bdChannelParams(String userId, String channelId) {
        return "bd_user_id=" + userId + "&bd_channel_id=" + channelId;
    }

    public static String mobileOnlyParams(String mobile) {
        return "mobile=" + mobile;
    }

    public static String taskStateParams(String taskId, String state) {
        return "task_id=" + taskId + "&task_state=" + state;
    }

    public static String taskIdQueryParams(String taskId) {
        return "task_id=" + taskId;
    }

    public static String joinerParams(String taskId, String joinerId) {
        return "task_id=" + taskId + "&join_id=" + joinerId;
    }

    /**
     * Both the old and the new password are URL-encoded.
     */
    public static String passwordChangeParams(String oldPwd, String newPwd) {
        return "old_password=" + Uri.encode(oldPwd) + "&new_password=" + Uri.encode(newPwd);
    }

    public static String userNoteParams(String userId, String note) {
        return "user_id=" + userId + "&user_note=" + Uri.encode(note);
    }

    /**
     * Builds the same text as joinerParams; the endpoint chosen by the caller is what tells
     * removal apart from adding.
     */
    public static String joinerRemoveParams(String taskId, String joinerId) {
        return "task_id=" + taskId + "&join_id=" + joinerId;
    }

    public static String lastReadTimeParams(String taskId, String time) {
        return "task_id=" + taskId + "&last_time=" + time;
    }

    /**
     * Used for the register-code request, which sends the mobile number together with a phone id.
     */
    public static String mobilePhoneIdParams(String mobile, String phoneId) {
        return "mobile=" + mobile + "&phone_id=" + phoneId;
    }

    public static String expiryTimeParams(String taskId, String expiryTime) {
        return "task_id=" + taskId + "&expiry_time=" + expiryTime;
    }

}
