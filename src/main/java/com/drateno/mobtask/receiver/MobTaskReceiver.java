/*
 * Each handled broadcast becomes one startService call whose action string MobTaskService
 * dispatches on; a broadcast with any other action returns before a service intent is sent.
 */
package com.drateno.mobtask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.service.MobTaskService;

/**
 * Turns the expiry alarms (AlarmScheduler) and the push broadcasts (bind result, pushed message)
 * into MobTaskService actions.
 */
public class MobTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = new Intent(context, MobTaskService.class);
		if ("action_task_exptime".equals(action)) {
			service.setAction("action_service_task_exptime");
			// A missing time_type extra is forwarded as 0.
			service.putExtra("time_type", intent.getIntExtra("time_type", 0));
		} else if (PushConstants.ACTION_BIND.equals(action)) {
			// BaiduUidUploader sends the stored ids to the server.
			UserPrefs userPrefs = new UserPrefs(context);
			// The ids are saved before the service starts, so the upload action reads them from
			// UserPrefs rather than from intent extras.
			userPrefs.setBaiduUid(intent.getStringExtra(PushConstants.EXTRA_USER_ID));
			userPrefs.setBaiduChannelId(intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID));
			service.setAction("upload_baidu_uid");
		} else if (PushConstants.ACTION_MESSAGE.equals(action)) {
			service.setAction("handle_talk_msg");
			// The pushed message text is passed on unparsed.
			service.putExtra("talk_msg", intent.getStringExtra(PushConstants.EXTRA_MESSAGE));
		} else {
			return;
		}
		context.startService(service);
	}
}
