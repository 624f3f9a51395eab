/*
 * Drives MobTaskService under Robolectric the way the app meets it. A push or alarm broadcast
 * reaches the app's receiver on the main looper, the receiver starts the service, and
 * runStartedService builds that service from the recorded intent and runs one start command.
 * Results are then read from the DAOs, the shadow NotificationManager and the shadow AlarmManager.
 * setUp clears stored data and the service's static task id and UI handler, since those statics
 * outlive a test. Notifications are looked up by id, and the ids used here are drawable resource
 * ids.
 */
package com.drateno.mobtask.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.baidu.android.pushservice.PushConstants;
import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.activity.TaskDetailActivity;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TalkDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AlarmScheduler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** B1 push registration, B2 incoming pushes, B3 contact sync, B4 due-date reminders. */
@RunWith(RobolectricTestRunner.class)
public class MobTaskServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        TestSupport.clearData(app);
        // commentRules sets both statics; left in place, a later test's comment on that task would
        // be treated as open on screen and not notified.
        MobTaskService.currentTaskId = null;
        MobTaskService.setUiHandler(null);
    }

    /** Runs the service that the receiver last started. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MobTaskService.class.getName(), started.getComponent().getClassName());
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1. Both run on the test thread, so the service's synchronous work is done when
        // this returns.
        Robolectric.buildService(MobTaskService.class, started).create().startCommand(0, 1);
    }

    /** A push as the push service hands it to the app. */
    private void push(JSONObject message) {
        // setPackage keeps the broadcast inside this app. The broadcast is queued on the main
        // looper, so idleMainLooper is what lets the receiver run and start the service before
        // runStartedService looks for it.
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_MESSAGE, message.toString()));
        ShadowLooper.idleMainLooper();
        runStartedService();
    }

    /**
     * Builds a type "3" comment push. The nick "Bea" is what the single-comment notification text
     * starts with, and comment_id is what the duplicate check in commentRules relies on.
     */
    private static JSONObject comment(String id, String uid, String task, String note, String image) throws Exception {
        return new JSONObject().put("type", "3").put("comment_id", id).put("user_id", uid).put("task_id", task)
                .put("nick_name", "Bea").put("user_name", "13900000000").put("comment_time", "1700000000000")
                .put("comment_note", note).put("comment_image", image);
    }

    private String notified(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        // Returns null when nothing is posted under the id, which is how the tests assert that no
        // notification was shown.
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    private Intent opens(int id) {
        // The saved intent of the notification's content PendingIntent is the intent a tap would
        // start. This fails with a NullPointerException when no notification has that id.
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void bindResultIsStoredAndUploaded() throws Exception {
        TestSupport.signedIn(app, "Pia");
        // The test expects starting MainActivity with a signed-in user to lead to a MobTaskService
        // start. idleMainLooper lets that main-thread work run so the start is recorded before
        // runStartedService takes it.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        runStartedService();
        UserPrefs prefs = new UserPrefs(app);
        // The upload flag is awaited rather than asserted once, since it may only become true
        // after runStartedService has returned.
        TestSupport.waitFor(prefs::isUploadBaiduInfoSuccess);
        assertFalse(prefs.getBaiduUid().isEmpty());
        assertFalse(prefs.getBaiduChannelId().isEmpty());
    }

    @Test
    public void pushedCommentIsStoredAndNotified() throws Exception {
        TestSupport.signedIn(app, "Ann");
        push(comment("c1", "20001", "t1", "See you at 5", ""));
        assertTrue(new TalkDao(app).exists("c1"));
        assertEquals(1, new TalkDao(app).countUnread("t1"));
        // A single unread comment is shown under ic_notify_logo as the nick, a colon and the note.
        assertEquals("Bea: See you at 5", notified(R.drawable.ic_notify_logo));
        assertEquals(TaskDetailActivity.class.getName(), opens(R.drawable.ic_notify_logo).getComponent().getClassName());
        assertEquals("t1", opens(R.drawable.ic_notify_logo).getStringExtra("main_task_id"));
    }

    @Test
    public void commentRules() throws Exception {
        TalkDao talk = new TalkDao(app);
        push(comment("c0", "20001", "t1", "nobody signed in", ""));
        // With no user signed in, the push is dropped and nothing is stored.
        assertFalse(talk.exists("c0"));

        String me = TestSupport.signedIn(app, "Ann");
        push(comment("c1", me, "t1", "my own", ""));
        // A comment whose user_id is the signed-in uid is not stored.
        assertFalse(talk.exists("c1"));

        // a second unread message on the task gives one summary notification
        push(comment("c2", "20001", "t1", "one", ""));
        push(comment("c3", "20001", "t1", "two", ""));
        // c2 then c3 on t1 make two unread comments, so the ic_signature summary text is
        // notify_unread_msg formatted with 2.
        assertEquals(app.getString(R.string.notify_unread_msg, 2), notified(R.drawable.ic_signature));
        // The same comment_id arrives a second time with new text and must not be counted again,
        // so unread for t1 stays at 2.
        push(comment("c3", "20001", "t1", "two again", ""));
        assertEquals(2, talk.countUnread("t1"));

        push(comment("c4", "20001", "t2", "", "http://img/1.jpg"));
        // A comment with an empty note and an image URL shows the image text resource after the
        // nick.
        assertEquals("Bea: " + app.getString(R.string.text_notify_comment_img), notified(R.drawable.ic_notify_logo));

        // the task open on screen: no notification, stored as read, the screen is told (333)
        nm.cancelAll();
        List<Integer> told = new ArrayList<>();
        MobTaskService.currentTaskId = "t3";
        // The handler runs on the main looper and records each message's what. The idle that
        // follows delivers what the service posted before the list is read.
        MobTaskService.setUiHandler(new Handler(Looper.getMainLooper(), m -> told.add(m.what)));
        push(comment("c5", "20001", "t3", "live", ""));
        ShadowLooper.idleMainLooper();
        assertNull(notified(R.drawable.ic_notify_logo));
        assertTrue(talk.exists("c5"));
        assertEquals(0, talk.countUnread("t3"));
        // Exactly one message, with what 333, reached the screen's handler.
        assertEquals(List.of(333), told);
    }

    @Test
    public void noticeResyncsContactsAndIsNotified() throws Exception {
        String[] friend = TestSupport.register("Bob", "secret123");
        String me = TestSupport.signedIn(app, "Ann");
        // Two invitations are posted for Ann: Bob's registered mobile (friend[1], while friend[0]
        // is read as his uid below), and a fresh number with no account and the note Zed.
        TestSupport.post("invite_mobile", me, "mobiles=[{\"mobile\":\"" + friend[1] + "\",\"note\":\"\"}]");
        String stranger = TestSupport.newPhone();
        TestSupport.post("invite_mobile", me, "mobiles=[{\"mobile\":\"" + stranger + "\",\"note\":\"Zed\"}]");
        ContactDao contacts = new ContactDao(app);
        // 30001 exists only locally, so the resync must keep it.
        contacts.saveContact(new Participant("30001", "", "Old", "13800000000", "old", "", "", "", 0, 0));
        // an earlier copy of the invited number that has no account: replaced, matched by mobile
        contacts.saveContact(new Participant("", "", "", stranger, "", "", "stale", "stale", 0, 0));

        push(new JSONObject().put("type", "1").put("task_id", "t1").put("message", "Bob added you to a task"));
        // The resync is awaited, so the contact list is polled until Bob appears.
        TestSupport.waitFor(() -> contacts.getContactById(friend[0]) != null);
        assertEquals("Bob", contacts.getContactById(friend[0]).name);
        assertNotNull("contacts the server does not list are kept", contacts.getContactById("30001"));
        TestSupport.waitFor(() -> contacts.loadAllContacts().stream()
                .anyMatch(c -> "Zed".equals(((Participant) c).displayName)));
        // After the sync, the stranger's mobile appears in exactly one row, and the check above
        // shows a row named Zed. Together these mean the stale copy was replaced rather than
        // duplicated.
        assertEquals(1, contacts.loadAllContacts().stream()
                .filter(c -> stranger.equals(((Participant) c).mobile)).count());
        // The notice is posted under ic_signature with the push's message as its text, and a tap
        // opens MainActivity with from_notify set to "1".
        assertEquals("Bob added you to a task", notified(R.drawable.ic_signature));
        assertEquals(MainActivity.class.getName(), opens(R.drawable.ic_signature).getComponent().getClassName());
        assertEquals("1", opens(R.drawable.ic_signature).getStringExtra("from_notify"));
    }

    /** hour:00 local time, days from today (the alarm time keeps the milliseconds of "now"). */
    private static long daysAhead(int days, int hour) {
        // Example: daysAhead(1, 10) is tomorrow at 10:00:00.000, and daysAhead(0, 0) is today's
        // midnight.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void task(String id, long expiry) {
        // Inserts a main task whose two trailing string arguments both carry the expiry in
        // milliseconds. The other arguments are the same for every task in these tests.
        new TaskDao(app).insertTask(id, "Task " + id, 0, "1", 0, "", "1", "1", "1", 0, "1", "2", 0,
                String.valueOf(expiry), String.valueOf(expiry));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void dueDateReminderIsShownAndRescheduled() throws Exception {
        TestSupport.signedIn(app, "Dee");
        task("a", daysAhead(3, 18));
        task("b", 0);
        AlarmScheduler.scheduleExpiryAlarms(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // A due date three days ahead at 18:00 gives a first reminder tomorrow at 10:00, that is,
        // 10:00 two days before the due day. Triggers are compared in whole seconds.
        assertEquals(daysAhead(1, 10) / 1000, alarm.getTriggerAtMs() / 1000);

        // Firing the PendingIntent broadcasts to the receiver. The idle delivers that broadcast,
        // and the service it starts posts the time-out notification under ic_launcher.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        runStartedService();
        assertEquals(app.getString(R.string.task_manager_task_time_out), notified(R.drawable.ic_launcher));

        // 3 s later the alarm is set again from the stored tasks
        new TaskDao(app).getDb().execSQL("update main_task set main_task_exptime_for_user = ?",
                new Object[] {String.valueOf(daysAhead(5, 18))});
        // idleFor advances the main looper's clock by 3 s, which runs the rescheduling posted with
        // that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A task now due five days ahead at 18:00 gives an alarm three days ahead at 10:00, again
        // two days before the due day.
        assertEquals(daysAhead(3, 10) / 1000, alarms().getNextScheduledAlarm().getTriggerAtMs() / 1000);

        // Due tomorrow instead: the alarm carries the new reminder stage (2 before 10:00, else 3).
        new TaskDao(app).getDb().execSQL("update main_task set main_task_exptime_for_user = ?",
                new Object[] {String.valueOf(daysAhead(1, 18))});
        AlarmScheduler.scheduleExpiryAlarms(app);
        assertEquals(System.currentTimeMillis() < daysAhead(0, 10) ? 2 : 3, shadowOf(
                alarms().getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("time_type", 0));
    }

    @Test
    public void taskDueTodayRemindsOfMyNextSubtask() throws Exception {
        String me = TestSupport.signedIn(app, "Dee");
        // daysAhead(0, 0) is today's midnight, so the main task's due time has already passed.
        task("a", daysAhead(0, 0));
        LocalTask sub = new LocalTask();
        sub.setTaskId("s1");
        sub.setMainTaskId("a");
        sub.setTaskTime("1");
        sub.setUserId(me);
        // The subtask's deadline, four days ahead at 09:00, is passed in through its extra field.
        // The subtask is assigned to the signed-in user, who is the one being reminded.
        sub.setExtra(String.valueOf(daysAhead(4, 9)));
        new SubtaskDao(app).insertSubtask(sub);
        AlarmScheduler.scheduleExpiryAlarms(app);
        // The alarm is two days ahead at 10:00, two days before the subtask's due day, so the
        // user's subtask deadline is used instead of the main task's past one.
        assertEquals(daysAhead(2, 10) / 1000, alarms().getNextScheduledAlarm().getTriggerAtMs() / 1000);
    }
}
