/*
 * Uploads a subtask description, with an optional photo, on a worker thread. The note text goes in
 * the query string and the file in the body. The uploader's result code goes to SubTaskAddDesc's
 * handler, which treats 200 as success and 0 as failure.
 */
package com.drateno.mobtask.activity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.api.request.FileUploader;
import com.drateno.mobtask.util.AppUtils;

final class UploadSubTaskDescRunnable implements Runnable {

	final SubTaskAddDesc desc;
	final String path;

	UploadSubTaskDescRunnable(SubTaskAddDesc subTaskAddDesc, String photoPath) {
		desc = subTaskAddDesc;
		path = photoPath;
	}

	@Override
	public final void run() {
		// Without a task id nothing is uploaded and no message is sent, so the handler never runs.
		if (desc.taskId != null) {
			FileUploader uploader = new FileUploader();
			File file = null;
			String image_name = "";
			// An empty path sends no file and an empty image_name. Otherwise the name is the MD5
			// of the file name's bytes in the default charset, plus ".jpg", whatever the real
			// format.
			if (!path.equals("")) {
				file = new File(path);
				byte[] bytes = file.getName().getBytes();
				image_name = AppUtils.toMd5(bytes) + ".jpg";
			}

			TaskApi api = TaskApi.getInstance(desc);
			String content = desc.descInput.getText().toString();
			if (content == null) {
				content = "";
			}

			// The note is URL-encoded as UTF-8, a charset every Java platform supports, so the
			// catch is not expected to run.
			String url = null;
			try {
				url = api.buildUrl(ApiEndpoint.ADD_SUBTASK_DESC) + "&task_id="
						+ desc.taskId + "&note_str="
						+ URLEncoder.encode(content, "utf-8") + "&image_name="
						+ image_name;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Whatever code the uploader returns becomes the message's what value.
			int resultCode = uploader.uploadFileCode(url, file);
			desc.handler.sendEmptyMessage(resultCode);
		}
	}

}
