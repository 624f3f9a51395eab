/*
 * Feeds three broadcasts straight into MobTaskReceiver.onReceive: an expiry alarm, a push bind and
 * a pushed message. Each test checks which MobTaskService action the receiver starts and which
 * extras it passes on. Each test goes through receive, which asserts that the started component is
 * MobTaskService and returns the started intent.
 */
package com.drateno.mobtask.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.baidu.android.pushservice.PushConstants;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.service.MobTaskService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobTaskReceiverTest {

    private Intent receive(Intent broadcast) {
        Application app = RuntimeEnvironment.getApplication();
        new MobTaskReceiver().onReceive(app, broadcast);
        // Robolectric records started services instead of running them. If onReceive started none,
        // getNextStartedService returns null and the next line fails with a NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MobTaskService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void expiryAlarmStartsTheExpiryActionWithItsTimeType() {
        // The time_type extra, here 2, must reach the service intent unchanged.
        Intent started = receive(new Intent("action_task_exptime").putExtra("time_type", 2));
        assertEquals("action_service_task_exptime", started.getAction());
        assertEquals(2, started.getIntExtra("time_type", 0));
    }

    @Test
    public void pushBindStoresTheIdsAndStartsTheUpload() {
        Intent started = receive(new Intent(PushConstants.ACTION_BIND)
                .putExtra(PushConstants.EXTRA_USER_ID, "111")
                .putExtra(PushConstants.EXTRA_CHANNEL_ID, "222"));
        // Besides starting the upload action, the receiver is expected to have already written
        // both ids to UserPrefs by the time onReceive returns.
        assertEquals("upload_baidu_uid", started.getAction());
        UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
        assertEquals("111", prefs.getBaiduUid());
        assertEquals("222", prefs.getBaiduChannelId());
    }

    @Test
    public void pushedMessageIsHandedOverAsTalkMsg() {
        // The started intent must carry the same string, so any reformatting of the JSON by the
        // receiver would fail this test.
        String json = "{\"type\":\"3\",\"comment_id\":\"c1\",\"task_id\":\"t1\"}";
        Intent started = receive(new Intent(PushConstants.ACTION_MESSAGE)
                .putExtra(PushConstants.EXTRA_MESSAGE, json));
        assertEquals("handle_talk_msg", started.getAction());
        assertEquals(json, started.getStringExtra("talk_msg"));
    }
}
