/*
 * Uploads the activity's avatar file and posts the outcome to the UI thread with runOnUiThread.
 * The target URL is the UPLOAD_PERSONAL_IMAGE endpoint plus an image_name parameter. The string
 * FileUploader returns is treated as the new image URL, saved in UserPrefs and handed to
 * UploadSuccessLoadTask.
 */
package com.drateno.mobtask.activity;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.api.request.FileUploader;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;

final class ContactsDetailUploadTask
    implements Runnable
{

    ContactsDetailUploadTask(ContactsDetailActivity contactsdetailactivity)
    {
        super();
        activity = contactsdetailactivity;
    }

    @Override
    public final void run()
    {
        FileUploader fileuploader = new FileUploader();
        String s = TaskApi.getInstance(activity).buildUrl(ApiEndpoint.UPLOAD_PERSONAL_IMAGE);
        // The image name is the avatar file name hashed by AppUtils.toMd5, with ".jpg"
        // appended, and it is sent as a query parameter.
        String uploadUrl = (new StringBuilder(String.valueOf(s))).append("&image_name=").append(AppUtils.toMd5(activity.getAvatarFileName().getBytes())).append(".jpg").toString();
        s = fileuploader.uploadFile(uploadUrl, activity.avatarFile);
        // Null means no URL came back, so a failure toast is queued and UserPrefs is left as it
        // was.
        if(s == null)
        {
            activity.runOnUiThread(new UploadFailureToastTask(this));
            return;
        } else
        {
            UserPrefs userprefs = new UserPrefs(activity);
            userprefs.setAvatarUrl(s);
            activity.runOnUiThread(new UploadSuccessLoadTask(this, s));
            return;
        }
    }

    final ContactsDetailActivity activity;
}
