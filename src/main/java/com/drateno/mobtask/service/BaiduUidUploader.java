/*
 * Uploads the stored uid and channel id from a background thread, then records in the shared
 * preferences whether the post got a response.
 */
package com.drateno.mobtask.service;

import com.drateno.mobtask.api.request.TaskMemberRequest;

final class BaiduUidUploader implements Runnable {
	final MobTaskService service;

	BaiduUidUploader(MobTaskService service) {
		this.service = service;
	}

	@Override
	public void run() {
		String bdUid = this.service.userPrefs.getBaiduUid();
		String bdChannel =this.service.userPrefs.getBaiduChannelId();
		TaskMemberRequest taskRequest = new TaskMemberRequest(this.service);
		String[] infos = taskRequest.uploadBaiduInfo(bdUid, bdChannel);
		// A null response counts as failure; any non-null body, even an error reply, is recorded
		// as success.
		String reString = taskRequest.postRequest(infos[0], infos[1]);
		if(reString == null)
			this.service.userPrefs.setUploadBaiduInfoSuccess(false);
		 else {
			this.service.userPrefs.setUploadBaiduInfoSuccess(true);
		}
	}
}
