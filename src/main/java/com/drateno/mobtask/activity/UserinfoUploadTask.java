/*
 * Uploads activity.avatarFile and then reports on the UI thread: a null URL shows the failure
 * toast, and any other URL is saved in UserPrefs and displayed.
 */
package com.drateno.mobtask.activity;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.api.request.FileUploader;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;

final class UserinfoUploadTask implements Runnable {
	final UserinfoActivity activity;

	UserinfoUploadTask(UserinfoActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// The upload URL is the UPLOAD_PERSONAL_IMAGE endpoint plus "&image_name=", then toMd5 of
		// the file name's bytes, then ".jpg".
		String avatarUrl = (new FileUploader()).uploadFile((new StringBuilder(
				String.valueOf(TaskApi.getInstance(activity).buildUrl(
						ApiEndpoint.UPLOAD_PERSONAL_IMAGE))))
				.append("&image_name=")
				.append(AppUtils.toMd5(activity.avatarFile.getName().getBytes()))
				.append(".jpg").toString(), activity.avatarFile);
		if (avatarUrl == null) {
			activity.runOnUiThread(new UserinfoUploadFailedRunnable(this));
		} else {
			(new UserPrefs(activity)).setAvatarUrl(avatarUrl);
			activity.runOnUiThread(new UserinfoUploadSuccessRunnable(this, avatarUrl));
		}
		// The local file is deleted after either outcome, once the UI work has been posted.
		activity.avatarFile.delete();
	}
}
