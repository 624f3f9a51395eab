/*
 * Robolectric tests of TaskDetailActivity's detail tab and the screens it opens, run against the
 * server through TestSupport: subtask detail, participant pickers, calendar, note and description
 * editors. Each test posts tasks and subtasks as the signed-in user or as freshly registered
 * users, then opens the task with open(). open() records the controller and waits for the detail
 * list to reach a given row count, one header plus one row per subtask. The test then taps rows,
 * avatar popups and dialogs, and checks the list, TaskDao and the server's view through server(),
 * reply() or the user's task-list item. leave() destroys every screen opened and waits for its
 * requests. MediaStub serves a one-photo album under the "media" authority.
 */
package com.drateno.mobtask.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.activity.AddParticipantActivity;
import com.drateno.mobtask.activity.AddParticipantGridActivity;
import com.drateno.mobtask.activity.AddTaskActivity;
import com.drateno.mobtask.activity.CalendarActivity;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.activity.NoteActivity;
import com.drateno.mobtask.activity.PickupContactActivity;
import com.drateno.mobtask.activity.SubTaskAddDesc;
import com.drateno.mobtask.activity.SubTaskDetail;
import com.drateno.mobtask.activity.TalkCheckPhoto;
import com.drateno.mobtask.activity.TaskDetailActivity;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.view.SeekBarTipView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J14-J22: a task's detail tab, from TaskDetailActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;
    /**
     * activity, screen and list always refer to the screen opened last; a test that calls open
     * twice moves on to the new screen.
     */
    private TaskDetailActivity activity;
    private ActivityController<TaskDetailActivity> screen;
    /**
     * Every screen opened through open() or added directly, so leave() can close each one.
     */
    private final List<ActivityController<TaskDetailActivity>> screens = new ArrayList<>();
    private ListView list;

    @Before
    public void signIn() throws Exception {
        // Data from earlier tests is cleared before signing in, and uid is the new signed-in
        // user's id.
        TestSupport.clearData(app);
        uid = TestSupport.signedIn(app, "Ann");
    }

    /** Closes the task screens and lets their requests finish, so no reply reaches a later test. */
    @After
    public void leave() {
        // A test that has already destroyed a screen removes it from this list first, so no
        // controller is destroyed twice.
        for (ActivityController<TaskDetailActivity> c : screens) {
            c.pause().stop().destroy();
        }
        TestSupport.waitForRequests();
    }

    private String post(String path, String body) throws Exception {
        // Returns data.task_id, or an empty string when the reply has none, as for edit calls
        // whose result is ignored.
        return TestSupport.post(path, uid, body).getJSONObject("data").optString("task_id");
    }

    /** The task as the stand-in holds it now. */
    private JSONObject server(String taskId) {
        // Null when the reply has no data object, as for a deleted task; such tests read reply()
        // instead.
        return reply(taskId).optJSONObject("data");
    }

    private JSONObject reply(String taskId) {
        try {
            // Checked failures become AssertionError, so waitFor lambdas can call this.
            return TestSupport.post("task_detail", uid, "task_id=" + taskId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the contact list as sign-in does (the header names come from it). */
    private void syncContacts() throws Exception {
        // The contact list is read once, and each entry is saved with uid, account, name, mobile,
        // name again, three empty strings, 0 and isDel.
        JSONArray all = TestSupport.post("contact_list", uid, "").getJSONObject("data").getJSONArray("contact_list");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            new ContactDao(app).saveContact(new Participant(c.getString("uid"), c.getString("account"),
                    c.getString("name"), c.getString("mobile"), c.getString("name"), "", "", "", 0, c.getInt("isDel")));
        }
    }

    /** Opens the task as the list does and waits for its detail reply to fill the list. */
    private ActivityController<TaskDetailActivity> open(String taskId, int rows) {
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(app, TaskDetailActivity.class).putExtra("main_task_id", taskId)).setup();
        activity = c.get();
        screen = c;
        screens.add(c);
        list = (ListView) activity.findViewById(R.id.task_detail_listview);
        // After pending requests finish, the test waits until the adapter exists and shows `rows`
        // rows; a task with one subtask gives 2.
        TestSupport.waitForRequests();
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return c;
    }

    private View row(int i) {
        // A fresh row with no convertView reflects the adapter's current data.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void openingATaskShowsItsHeaderRowsTabsAndGuideAndUploadsTheReadTimeOnLeaving() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        // One subtask, a note, a joiner and one comment from that joiner, so the signed-in user
        // has one unread comment.
        post("add_subtask", "task_id=" + id + "&subtask_name=Walls&expiry_time=0");
        post("edit_task_note", "task_id=" + id + "&note=Blue");
        String[] bob = TestSupport.register("Bob", "secret123");
        post("add_task_joiner", "task_id=" + id + "&join_id=" + bob[0]);
        TestSupport.post("add_comment", bob[0], "task_id=" + id + "&comment_note=Hi");
        syncContacts();

        ActivityController<TaskDetailActivity> c = open(id, 2);
        View header = row(0);
        assertEquals("Paint", text(header, R.id.tvTask));
        assertEquals("Ann", text(header, R.id.textName));
        // With one subtask and none finished, the status reads (0/1).
        assertEquals("(0/1)", text(header, R.id.textStatus));
        assertEquals("Walls", text(row(1), R.id.subTaskLabel));
        // The detail reply also refreshes the stored task, whose title now matches the server.
        assertEquals("Paint", new TaskDao(app).getTask(id).getTitle());
        // First visit: the guide shows, without sign-in buttons for a signed-in user; a tap hides it for good.
        View guide = activity.findViewById(R.id.task_detail_guide_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.task_detail_guide_sign_in_button).getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // The tap clears the guide flag in ConfigPrefs.
        assertFalse(new ConfigPrefs(app).isUserGuideTwo());

        activity.findViewById(R.id.rg_group).findViewWithTag("radio_button1").performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // Opening the chat tab alone does not clear the server's unread count.
        assertEquals(1, unread(id));
        screens.remove(c);
        c.pause().stop().destroy();
        // Destroying the screen sends the read time; the server's unread count then falls to 0.
        TestSupport.waitFor(() -> unread(id) == 0);
    }

    @Test
    public void aNotificationOpensTheTalkTabAndBackLeadsToTheMainScreen() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        screens.add(Robolectric.buildActivity(TaskDetailActivity.class, new Intent(app, TaskDetailActivity.class)
                .putExtra("main_task_id", id).putExtra("from_notify", true)).setup());
        TaskDetailActivity a = screens.get(0).get();
        // from_notify opens the screen on page 1, the chat.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        a.findViewById(R.id.back).performClick();
        // Back from a notification sets result 202 and starts MainActivity.
        assertEquals(202, shadowOf(a).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // One that carries no task id closes the screen at once.
        assertTrue(Robolectric.buildActivity(TaskDetailActivity.class, new Intent(app, TaskDetailActivity.class)
                .putExtra("from_notify", true)).create().get().isFinishing());
    }

    @Test
    public void membersMissingFromTheStoredContactsShowNoOtherNameAndTheirMenusAndDetailsStillOpen() throws Exception {
        // Contacts are synced while only the signed-in user exists, so the user registered next is
        // missing from ContactDao.
        syncContacts(); // Ann only: Bob shares his task after her last fetch
        String[] bob = TestSupport.register("Bob", "secret123");
        String his = TestSupport.post("add_task", bob[0], "task_name=His&expiry_time=0").getJSONObject("data").getString("task_id");
        // One subtask is assigned to the signed-in user and one to the task's creator, giving 3
        // rows.
        TestSupport.post("add_subtask", bob[0], "task_id=" + his + "&executor_id=" + uid + "&subtask_name=Mine&expiry_time=0");
        TestSupport.post("add_subtask", bob[0], "task_id=" + his + "&executor_id=" + bob[0] + "&subtask_name=His&expiry_time=0");
        open(his, 3);
        View recycled = row(1);
        assertEquals("Ann", text(recycled, R.id.subTaskNameLabel));
        // Reusing row 1's view for row 2 must replace the name with an empty one, not keep the one
        // from row 1.
        assertEquals("", text(list.getAdapter().getView(2, recycled, list), R.id.subTaskNameLabel));

        popup(0, R.id.imgUser).findViewById(R.id.call_badge).performClick();
        popup(2, R.id.imgSubUser).findViewById(R.id.call_badge_task).performClick();
        // Both call badges belong to people with no stored number, so neither taps starts an
        // activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity()); // no number to dial
        list.getChildAt(2).findViewById(R.id.rlSubTask).performClick();
        list.getChildAt(2).findViewById(R.id.subTaskLabel).performClick();
        // Both the row and its label open the subtask, each queuing one intent with subtask_name
        // "His".
        assertEquals("His", shadowOf(activity).getNextStartedActivity().getStringExtra("subtask_name"));
        assertEquals("His", shadowOf(activity).getNextStartedActivity().getStringExtra("subtask_name"));
        row(0).findViewById(R.id.tvTask).performClick();
        SubTaskDetail detail = Robolectric.buildActivity(SubTaskDetail.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView log = (ListView) detail.findViewById(R.id.subtaskdetail_listview);
        // The history lists header, creation and one line per added subtask: four rows.
        TestSupport.waitFor(() -> log.getAdapter().getCount() == 4); // header, "created", two "added"
        assertEquals("Bob added the subtask \"Mine\"", text(log.getAdapter().getView(2, null, log), R.id.tv_operate));
    }

    @Test
    public void addingParticipantsSendsOnlyTheNewIds() throws Exception {
        String[] abe = TestSupport.register("Abe", "secret123");
        // Inviting by mobile number (register's second element) puts the new user in the contact
        // list.
        TestSupport.post("invite_mobile", uid, "mobiles=[{\"mobile\":\"" + abe[1] + "\"}]");
        syncContacts();
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        open(id, 1);
        AddParticipantActivity add = Robolectric.buildActivity(AddParticipantActivity.class,
                new Intent(app, AddParticipantActivity.class).putExtra("main_task_id", id)).setup().get();
        ListView people = (ListView) add.findViewById(R.id.activity_add_participant_list);
        // The new contact is listed first, then the signed-in user, who is already a member.
        assertEquals(abe[0], ((Participant) people.getAdapter().getItem(0)).participantId); // then Ann, already in
        people.getAdapter().getView(0, null, people).findViewById(R.id.ll_addparticipant_item).performClick();
        add.findViewById(R.id.activity_add_task_member_confirm_button).performClick();
        // joinerIds is read by reflection: it holds only the new contact's id, not the existing
        // member's.
        assertEquals(abe[0], ReflectionHelpers.getField(add, "joinerIds")); // the join_id list sent
        TestSupport.waitFor(add::isFinishing);
        assertTrue(server(id).getJSONArray("users").toString().contains("\"" + abe[0] + "\""));
    }

    @Test
    public void theCreatorMarksAFullTaskDoneAndReopensIt() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        // Progress 100 makes the Done button appear for the creator.
        post("edit_task_progress", "task_id=" + id + "&progress=100");
        open(id, 1);
        TextView done = (TextView) row(0).findViewById(R.id.tvDone);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(app.getString(R.string.done), done.getText().toString());
        done.performClick();
        // Tapping Done shows the overlay at once and sets the stored count to 1 before the server
        // replies.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.task_detail_overlay).getVisibility());
        assertEquals(1, new TaskDao(app).getTask(id).getCount());
        TestSupport.waitFor(() -> "2".equals(server(id).optString("task_state")));
        // After 1500 ms on the main looper the screen closes with result 201, once the server has
        // state "2".
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(201, shadowOf(activity).getResultCode());

        open(id, 1);
        done = (TextView) row(0).findViewById(R.id.tvDone);
        // For a finished task the same button reads reopen; tapping it closes the screen at once,
        // sets count 0 and returns the server to state "1".
        assertEquals(app.getString(R.string.reopen), done.getText().toString());
        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, new TaskDao(app).getTask(id).getCount());
        TestSupport.waitFor(() -> "1".equals(server(id).optString("task_state")));
    }

    @Test
    public void doneIsOfferedOnlyToTheCreatorOfAFullTask() throws Exception {
        String half = post("add_task", "task_name=Half&expiry_time=0");
        post("edit_task_progress", "task_id=" + half + "&progress=50");
        open(half, 1);
        // Progress 50 is not full, so no Done button.
        assertEquals(View.GONE, row(0).findViewById(R.id.tvDone).getVisibility());
        String[] bob = TestSupport.register("Bob", "secret123");
        String his = TestSupport.post("add_task", bob[0], "task_name=His&expiry_time=0").getJSONObject("data").getString("task_id");
        TestSupport.post("edit_task_progress", bob[0], "task_id=" + his + "&progress=100");
        // Full and handed to the signed-in user, but created by someone else: the executor still
        // gets no Done button.
        TestSupport.post("edit_task_executor", bob[0], "task_id=" + his + "&executor_id=" + uid);
        open(his, 1);
        assertEquals(View.GONE, row(0).findViewById(R.id.tvDone).getVisibility());
    }

    @Test
    public void theExecutorDragsTheProgressOfATaskWithoutSubtasks() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        open(id, 1);
        SeekBar seek = (SeekBar) row(0).findViewById(R.id.progressSeek);
        assertEquals(View.VISIBLE, seek.getVisibility());
        drag(seek, 60);
        // Releasing the bar at 60 sends it; the server and TaskDao both end at 60.
        TestSupport.waitFor(() -> server(id).optInt("task_progress") == 60);
        assertEquals(60, new TaskDao(app).getProgress(id));
        // The bar is looked up again from a rebuilt row, since the list refreshed after the save.
        seek = (SeekBar) row(0).findViewById(R.id.progressSeek);
        assertEquals("60%", text(row(0), R.id.tvPercent));
        assertTrue(seek.isEnabled());

        // A rejected change shows the server's message.
        post("delete_task", "task_id=" + id);
        drag(seek, 70);
        // With the task deleted, the next drag is refused and the server's message is shown in an
        // alert.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No such task.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theExecutorAddsASubtaskWithADueDate() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        open(id, 1);
        row(0).findViewById(R.id.add_subtask_rl).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), started.getComponent().getClassName());
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class, started).setup().get();
        ((EditText) add.findViewById(R.id.activity_add_task_title_input)).setText("Walls");
        add.findViewById(R.id.activity_add_task_date_row).performClick();
        // Five days ahead in milliseconds: 5 × 86400000 = 432000000 ms after now.
        long due = System.currentTimeMillis() + 5 * 86400000L;
        // The date row starts a picker; its result carries the chosen time under "time".
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("time", due));
        add.findViewById(R.id.layout_base_body_right_arrow).performClick();
        TestSupport.waitFor(add::isFinishing);

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        // The task screen reloads on the add screen's RESULT_OK; 300 ms of looper time lets the
        // new row show.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Walls", text(row(1), R.id.subTaskLabel));
        JSONObject sub = server(id).getJSONArray("subtasks").getJSONObject(0);
        assertEquals("Walls", sub.getString("task_name"));
        // The server stores the subtask's expiry exactly as the picker's millisecond value.
        assertEquals(String.valueOf(due), sub.getString("expiry_time"));

        // One without a date leaves the task's own due date as it is.
        TaskDao tasks = new TaskDao(app);
        // Sets the stored due date first, so any change made by the undated subtask would show.
        tasks.updateUserExpTime(String.valueOf(due), id);
        // The same start intent is reused for a second add screen.
        AddTaskActivity undated = Robolectric.buildActivity(AddTaskActivity.class, started).setup().get();
        ((EditText) undated.findViewById(R.id.activity_add_task_title_input)).setText("Doors");
        undated.findViewById(R.id.layout_base_body_right_arrow).performClick();
        TestSupport.waitFor(undated::isFinishing);
        assertEquals(String.valueOf(due), tasks.getUserExpTime(id));
    }

    /** The popup that a tap on an avatar (imgUser for the task, imgSubUser for a subtask row) opens. */
    private View popup(int row, int avatar) {
        // Idling lets the list lay out its children, since getChildAt returns null for rows not
        // yet laid out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getChildAt(row).findViewById(avatar).performClick();
        // The popup is found as the application's latest PopupWindow.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static void confirm() {
        // Presses the latest alert's positive button, then idles so work it posts runs before the
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theCreatorArchivesAnOpenTaskAndDeletesAFinishedOne() throws Exception {
        String open = post("add_task", "task_name=Open&expiry_time=0");
        open(open, 1);
        popup(0, R.id.imgUser).findViewById(R.id.del_badge).performClick();
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals(201, shadowOf(activity).getResultCode());
        // Archiving an open task closes the screen with 201, sets the stored count to 2 and server
        // state "3".
        assertEquals(2, new TaskDao(app).getTask(open).getCount());
        TestSupport.waitFor(() -> "3".equals(server(open).optString("task_state")));

        String done = post("add_task", "task_name=Done&expiry_time=0");
        // A task in state 2 is finished, so the same badge deletes it.
        post("edit_task_state", "task_id=" + done + "&task_state=2");
        open(done, 1);
        popup(0, R.id.imgUser).findViewById(R.id.del_badge).performClick();
        confirm();
        // The deleted task is gone locally, as getTask returns an object with a null id, and the
        // server answers 404.
        assertEquals(null, new TaskDao(app).getTask(done).getTaskId());
        TestSupport.waitFor(() -> reply(done).optString("code").equals("404"));
    }

    @Test
    public void aMemberWhoDidNotCreateTheTaskHidesIt() throws Exception {
        String[] bob = TestSupport.register("Bob", "secret123");
        String his = TestSupport.post("add_task", bob[0], "task_name=His&expiry_time=0").getJSONObject("data").getString("task_id");
        TestSupport.post("add_task_joiner", bob[0], "task_id=" + his + "&join_id=" + uid);
        open(his, 1);
        // A member who is neither creator nor executor sees no add-subtask row and no progress
        // bar.
        assertEquals(View.GONE, row(0).findViewById(R.id.add_subtask_rl).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.progressSeek).getVisibility());
        View menu = popup(0, R.id.imgUser);
        assertEquals(View.GONE, menu.findViewById(R.id.pick_badge).getVisibility());
        // The popup hides handing over and changing the due date; its delete badge asks to hide
        // instead.
        assertEquals(View.GONE, menu.findViewById(R.id.icon_update_expire_date).getVisibility());
        menu.findViewById(R.id.del_badge).performClick();
        assertEquals(app.getString(R.string.maintask_hide_confirm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertTrue(activity.isFinishing());
        // Hiding closes the screen, sets the stored count to 3 and marks the user's task-list item
        // with is_hidden "1".
        assertEquals(3, new TaskDao(app).getTask(his).getCount());
        TestSupport.waitFor(() -> "1".equals(unreadItem(his).optString("is_hidden")));
    }

    @Test
    public void theExecutorDeletesASubtask() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        post("add_subtask", "task_id=" + id + "&subtask_name=Walls&expiry_time=0");
        open(id, 2);
        popup(1, R.id.imgSubUser).findViewById(R.id.del_badge_task).performClick();
        confirm();
        // The subtask row disappears, leaving only the header, and the server has no subtasks.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, server(id).getJSONArray("subtasks").length());
    }

    @Test
    public void theSubtaskExecutorDragsItsProgressAndTheTipOffersAPhoto() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        String sub = post("add_subtask", "task_id=" + id + "&subtask_name=Walls&expiry_time=0");
        // The subtask's own id is posted to edit_task_progress, starting it at 20.
        post("edit_task_progress", "task_id=" + sub + "&progress=20");
        open(id, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);
        SeekBar seek = (SeekBar) row.findViewById(R.id.subTaskProgressSeek);
        SeekBarTipView tip = (SeekBarTipView) row.findViewById(R.id.seekBarTipView);
        assertEquals(View.VISIBLE, seek.getVisibility());
        assertTrue(seek.isEnabled());
        // The drag moves the bar from 20 to 40; the tip shows the old and new values and offers to
        // add a photo.
        drag(seek, 40);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("20%", text(tip, R.id.tip1TextView));
        assertEquals("40%", text(tip, R.id.tip2TextView));
        assertEquals(View.VISIBLE, tip.findViewById(R.id.tipAddImageLayout).getVisibility());
        // The tap on the tip starts SubTaskAddDesc for the subtask after 200 ms on the looper.
        tip.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent desc = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubTaskAddDesc.class.getName(), desc.getComponent().getClassName());
        assertEquals(sub, desc.getStringExtra("task_id"));

        // The tap refreshed the rows; the 40% released before it is what gets saved.
        TestSupport.waitFor(() -> server(id).optJSONArray("subtasks").optJSONObject(0).optInt("task_progress") == 40);
        assertEquals("40%", text(row(1), R.id.subProgressLabel));
        assertEquals(40, server(id).optInt("task_progress"));
    }

    /** Epoch seconds at the end of the given day of next month, as the calendar sets it. */
    private static long nextMonth(int day) {
        // Starting from day 1 of this month keeps the month step from clamping; the date is then
        // set to `day` at 00:00:00, keeping the current milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 0, 0, 0);
        // Dividing by 1000 drops the leftover milliseconds, and adding 86400 − 5 seconds lands at
        // 23:59:55 on that day. nextMonth(20) is thus the 20th of next month at 23:59:55 local
        // time, in epoch seconds.
        return c.getTimeInMillis() / 1000 + 86400 - 5; // seconds: the calendar keeps the current ms
    }

    /** Taps the given day of next month on the calendar screen. */
    private static void pickDay(CalendarActivity calendar, int day) {
        GridView days = (GridView) calendar.findViewById(R.id.calendar_days);
        int position = 0;
        // Scans the grid for the first cell whose item equals the day number as text; a day not in
        // the grid runs past its end.
        while (!String.valueOf(day).equals(days.getAdapter().getItem(position))) {
            position++;
        }
        // The cell is clicked with its own view, then the looper idles so the result or dialog
        // appears.
        days.performItemClick(days.getAdapter().getView(position, null, days), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void dueDatesChangeThroughTheCalendarWithinTheTaskAndSubtaskLimits() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        // The subtask is due on day 20 of next month, in milliseconds; the task itself has no
        // expiry.
        String sub = post("add_subtask", "task_id=" + id + "&subtask_name=Walls&expiry_time=" + nextMonth(20) * 1000);
        open(id, 2);
        popup(0, R.id.imgUser).findViewById(R.id.icon_update_expire_date).performClick();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // calendar_next moves to next month, where pickDay searches.
        calendar.findViewById(R.id.calendar_next).performClick();
        pickDay(calendar, 15); // before the subtask's deadline
        // Day 15 lies before the subtask's day 20, so the task date is refused with a dialog and
        // the calendar stays open.
        assertEquals(app.getString(R.string.main_calendar_overflow), dialogMessage());
        assertFalse(calendar.isFinishing());
        pickDay(calendar, 25);
        TestSupport.waitFor(calendar::isFinishing);
        // Day 25 is accepted; the server and the stored task both keep nextMonth(25), compared in
        // seconds since the calendar keeps the current milliseconds.
        assertEquals(nextMonth(25), server(id).getLong("expiry_time") / 1000);
        assertEquals(nextMonth(25), Long.parseLong(new TaskDao(app).getTask(id).getFinishTime()) / 1000);
        // Pausing and resuming reloads the task, so the subtask row sees the new task due date.
        screen.pause().resume(); // back on the task

        popup(1, R.id.imgSubUser).findViewById(R.id.subtask_update_expire_date).performClick();
        calendar = Robolectric.buildActivity(CalendarActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        calendar.findViewById(R.id.calendar_next).performClick();
        pickDay(calendar, 27); // after the task's deadline
        // Day 27 lies after the task's day 25, so the subtask date is refused with
        // calendar_overflow; day 10 is accepted.
        assertEquals(app.getString(R.string.calendar_overflow), dialogMessage());
        pickDay(calendar, 10);
        TestSupport.waitFor(calendar::isFinishing);
        assertEquals(nextMonth(10), server(id).getJSONArray("subtasks").getJSONObject(0).getLong("expiry_time") / 1000);
        assertEquals(sub, server(id).getJSONArray("subtasks").getJSONObject(0).getString("task_id"));
    }

    @Test
    public void theExecutorHandsTheTaskToAContactPickedFromTheList() throws Exception {
        String[] bob = TestSupport.register("Bob", "secret123");
        String[] cat = TestSupport.register("Cat", "secret123");
        String[] amy = TestSupport.register("Amy", "secret123");
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        TestSupport.post("invite_mobile", uid, "mobiles=[{\"mobile\":\"" + bob[1] + "\"},{\"mobile\":\"" + cat[1] + "\"}]");
        syncContacts();
        // Amy adds Ann after Ann's last fetch: the picker stores her with its own refresh.
        TestSupport.post("invite_mobile", amy[0], "mobiles=[{\"mobile\":\"" + new UserPrefs(app).getAccount() + "\"}]");
        open(id, 1);
        popup(0, R.id.imgUser).findViewById(R.id.pick_badge).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("maintask", false));
        PickupContactActivity picker = Robolectric.buildActivity(PickupContactActivity.class, pick).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.contact_list_view);
        // Waits until the picker's refresh has stored the late contact before reading its rows.
        TestSupport.waitFor(() -> new ContactDao(app).getContactById(amy[0]) != null);
        String[] shown = new String[contacts.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = text(contacts.getAdapter().getView(i, null, contacts), R.id.contact_name);
        }
        // The names are listed in alphabetical order, putting the second invitee at index 2.
        assertEquals("Amy Ann Bob Cat", String.join(" ", shown));
        int bobRow = 2; // the row that shows Bob

        // The row's call icon asks first, then dials the contact's account number.
        contacts.getAdapter().getView(bobRow, null, contacts).findViewById(R.id.contact_call).performClick();
        confirm();
        // After the confirm, the dial intent uses the contact's account number from register's
        // second element.
        assertEquals("tel:" + bob[1], shadowOf(picker).getNextStartedActivity().getData().toString());

        // Choosing a row hands the task to that contact and closes the picker; the server's
        // executor becomes that contact.
        contacts.performItemClick(contacts.getAdapter().getView(bobRow, null, contacts), bobRow, bobRow);
        TestSupport.waitFor(picker::isFinishing);
        assertEquals(bob[0], server(id).getString("executor_id"));
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View header = row(0);
        assertEquals("Bob", text(header, R.id.textName));
        // The task screen, given the picker's result, shows the new executor and hides the
        // progress bar, since the signed-in user no longer executes the task.
        assertEquals(View.GONE, header.findViewById(R.id.progressSeek).getVisibility());
        assertEquals(bob[0], new TaskDao(app).getTask(id).getExecutorId());
    }

    @Test
    public void aDescriptionWithAnAlbumPhotoIsAddedToTheTask() throws Exception {
        File photo = new File(app.getCacheDir(), "album.jpg");
        // Three arbitrary bytes stand as the album picture.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        album(photo);
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        open(id, 1);
        row(0).findViewById(R.id.head_icon).performClick();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, start.getStringExtra("task_id"));
        SubTaskAddDesc desc = Robolectric.buildActivity(SubTaskAddDesc.class, start).setup().get();

        desc.findViewById(R.id.save_container).performClick(); // nothing to save: the server refuses
        // Saving with no text and no picture is refused and leaves the screen open.
        TestSupport.waitFor(() -> app.getString(R.string.upload_image_failed_text).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(desc.isFinishing());

        // The choice lists "take photo" then "open gallery", and each item does what it says.
        desc.findViewById(R.id.photo_image_view).performClick();
        // Item 0 of the choice starts the camera capture action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(desc).getNextStartedActivity().getAction());
        desc.findViewById(R.id.photo_image_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(desc).getNextStartedActivity();
        TalkCheckPhoto album = Robolectric.buildActivity(TalkCheckPhoto.class, pick).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.grid_photos);
        // The album lists MediaStub's single photo once loaded.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // The album's result, passed to the description screen, selects the photo.
        shadowOf(desc).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        ((EditText) desc.findViewById(R.id.desc_edittext)).setText("Two coats");
        desc.findViewById(R.id.save_container).performClick();
        TestSupport.waitFor(desc::isFinishing);
        // Saving uploads the text and the one photo, then closes with the success toast.
        assertEquals(app.getString(R.string.upload_image_success_text), ShadowToast.getTextOfLatestToast());
        assertEquals("Two coats", server(id).getString("note_str"));
        assertEquals(1, server(id).getJSONArray("note_image").length());
        // Pausing and resuming reloads the header, which now shows the image area.
        screen.pause().resume();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imageLL).getVisibility());
    }

    /** Mounts the device's storage, with the given picture in its album. */
    private void album(File photo) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStub media = new MediaStub(photo);
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    @Test
    public void aCameraPhotoArrivesAfterTheDescriptionScreenWasRecreated() throws Exception {
        // This photo is never written; only the camera's file matters here.
        album(new File(app.getCacheDir(), "album.jpg"));
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        Intent start = new Intent(app, SubTaskAddDesc.class).putExtra("task_id", id);
        ActivityController<SubTaskAddDesc> first = Robolectric.buildActivity(SubTaskAddDesc.class, start).setup();
        first.get().findViewById(R.id.photo_image_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(first.get()).getNextStartedActivity();
        // The camera was given a file through EXTRA_OUTPUT; the test writes three bytes there as
        // the camera would.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        Bundle state = new Bundle();
        // State is saved before destruction, as the system does when it ends a screen in the
        // background.
        first.saveInstanceState(state).pause().stop().destroy(); // the system ends it while the camera is open
        // The new instance is restored from the saved bundle and then receives the camera result
        // directly, with request code 102 and RESULT_OK.
        SubTaskAddDesc desc = Robolectric.buildActivity(SubTaskAddDesc.class, start).setup(state).get();
        desc.onActivityResult(102, Activity.RESULT_OK, null);
        // The camera's file has been moved, and saving uploads it as the one note image.
        assertFalse(shot.exists()); // moved into the cache
        desc.findViewById(R.id.save_container).performClick();
        TestSupport.waitFor(desc::isFinishing);
        assertEquals(1, server(id).getJSONArray("note_image").length());
    }

    @Test
    public void theTaskAndSubtaskDetailsShowTheirHistoryAndTakeANote() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        String sub = post("add_subtask", "task_id=" + id + "&subtask_name=Walls&expiry_time=0");
        syncContacts();
        open(id, 2);
        row(0).findViewById(R.id.tvTask).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        // The header title opens SubTaskDetail with the task's own id as subtask_id.
        assertEquals(id, main.getStringExtra("subtask_id"));
        SubTaskDetail detail = Robolectric.buildActivity(SubTaskDetail.class, main).setup().get();
        ListView log = (ListView) detail.findViewById(R.id.subtaskdetail_listview);
        // The history holds header, creation and one added-subtask line: three rows.
        TestSupport.waitFor(() -> log.getAdapter().getCount() == 3); // header, "created", "added the subtask"
        View head = log.getAdapter().getView(0, null, log);
        assertEquals("Paint", text(head, R.id.sub_task_name));
        // The executor line ends with the signed-in user's name.
        assertTrue(text(head, R.id.executor_name).endsWith("Ann"));
        assertEquals("Ann added the subtask \"Walls\"", text(log.getAdapter().getView(2, null, log), R.id.tv_operate));
        head.findViewById(R.id.sub_task_name).performLongClick();
        // Item 0 of the long-press menu copies the title.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Paint", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        // The header's button adds a note; the history reloads with it on return.
        head.findViewById(R.id.layout_subtask_report_btn).performClick();
        Intent add = shadowOf(detail).getNextStartedActivity();
        assertEquals(id, add.getStringExtra("task_id"));
        SubTaskAddDesc desc = Robolectric.buildActivity(SubTaskAddDesc.class, add).setup().get();
        ((EditText) desc.findViewById(R.id.desc_edittext)).setText("Primer first");
        desc.findViewById(R.id.save_container).performClick();
        TestSupport.waitFor(desc::isFinishing);
        // Passing the add screen's result code back makes the detail screen reload its history,
        // which gains the note as row 3.
        shadowOf(detail).receiveResult(add, shadowOf(desc).getResultCode(), null);
        TestSupport.waitFor(() -> log.getAdapter().getCount() == 4);
        assertEquals("Primer first", text(log.getAdapter().getView(3, null, log), R.id.talk_text));

        // Idles so the task list lays out its rows before getChildAt.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getChildAt(1).findViewById(R.id.rlSubTask).performClick();
        Intent subDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubTaskDetail.class.getName(), subDetail.getComponent().getClassName());
        // The subtask row opens the same detail screen for the subtask, passing its id and name.
        assertEquals(sub, subDetail.getStringExtra("subtask_id"));
        assertEquals("Walls", subDetail.getStringExtra("subtask_name"));
    }

    @Test
    public void theCreatorAddsAndRemovesAParticipant() throws Exception {
        String[] bob = TestSupport.register("Bob", "secret123");
        TestSupport.post("invite_mobile", uid, "mobiles=[{\"mobile\":\"" + bob[1] + "\"}]");
        syncContacts();
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        open(id, 1);
        activity.findViewById(R.id.right_two).performClick();
        ActivityController<AddParticipantGridActivity> members = Robolectric.buildActivity(
                AddParticipantGridActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        GridView grid = (GridView) members.get().findViewById(R.id.activity_add_device_grid_view);
        // One member tile for the creator, then the add tile and the remove tile.
        assertEquals(3, grid.getAdapter().getCount()); // Ann, "+", "remove"
        grid.performItemClick(null, 1, 1);
        AddParticipantActivity add = Robolectric.buildActivity(AddParticipantActivity.class,
                shadowOf(members.get()).getNextStartedActivity()).setup().get();
        ListView people = (ListView) add.findViewById(R.id.activity_add_participant_list);
        // The invited contact's row is found by id, since it may come before or after the creator
        // here.
        int bobRow = ((Participant) people.getAdapter().getItem(0)).participantId.equals(bob[0]) ? 0 : 1;
        people.getAdapter().getView(bobRow, null, people).findViewById(R.id.ll_addparticipant_item).performClick();
        add.findViewById(R.id.activity_add_task_member_confirm_button).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertTrue(server(id).getJSONArray("users").toString().contains("\"" + bob[0] + "\""));

        // Pausing and resuming reloads the grid, which gains the new member at index 1.
        members.pause().resume();
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Bob", text(grid.getAdapter().getView(1, null, grid), R.id.task_grid_name));
        // The remove tile, now at index 3, switches to select mode.
        grid.performItemClick(null, 3, 3); // select mode: badges on members who may go
        // The creator gets no leave badge; the added member does.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.task_grid_leadout).getVisibility());
        View leave = grid.getAdapter().getView(1, null, grid).findViewById(R.id.task_grid_leadout);
        assertEquals(View.VISIBLE, leave.getVisibility());
        leave.performClick();
        // Removing drops the tile at once and the server's user list loses the member.
        assertEquals(3, grid.getAdapter().getCount());
        TestSupport.waitFor(() -> !server(id).optJSONArray("users").toString().contains("\"" + bob[0] + "\""));
    }

    @Test
    public void theExecutorEditsTheTaskNoteFromTheDescriptionArea() throws Exception {
        String id = post("add_task", "task_name=Paint&expiry_time=0");
        post("edit_task_note", "task_id=" + id + "&note=Blue");
        open(id, 1);
        // The header's record area shows the task note.
        assertEquals("Blue", text(row(0), R.id.tvTimeRecord));
        row(0).findViewById(R.id.rlTimeRecord).performClick();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), start.getComponent().getClassName());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, start).setup().get();
        EditText field = (EditText) note.findViewById(R.id.content_edittext);
        assertTrue(field.isEnabled());
        assertEquals("Blue", field.getText().toString());
        // The new note holds '+' and '&', which a form body must encode; the server and a later
        // visit must both show it unchanged.
        field.setText("Red+Green & Blue");
        note.findViewById(R.id.addoredit_layout).performClick();
        // Saving closes NoteActivity at once with RESULT_OK.
        assertTrue(note.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        TestSupport.waitFor(() -> "Red+Green & Blue".equals(server(id).optString("task_note")));
        // Resuming the task screen shows the edited note before the second open checks the server
        // copy.
        screen.pause().resume();
        assertEquals("Red+Green & Blue", text(row(0), R.id.tvTimeRecord));
        open(id, 1); // a later visit syncs the same note back
        assertEquals("Red+Green & Blue", text(row(0), R.id.tvTimeRecord));
    }

    @Test
    public void aLongPressOnTheTaskTitleShowsACopyTipWithItsArrowAtTheTitle() throws Exception {
        open(post("add_task", "task_name=Paint&expiry_time=0"), 1);
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.tvTask);
        title.performLongClick();
        View tip = shadowOf(app).getLatestPopupWindow().getContentView();
        // Either the up or the down arrow is shown, depending on where the tip fits; the visible
        // one is measured.
        View arrow = tip.findViewById(tip.findViewById(R.id.up_arrow).getVisibility() == View.VISIBLE
                ? R.id.up_arrow : R.id.down_arrow);
        // The arrow's left margin is half the title width, minus a tenth of it, minus half the
        // arrow width, all in integer division. For a 200 px title and a 20 px arrow that is 100 −
        // 20 − 10 = 70.
        assertEquals(title.getWidth() / 2 - title.getWidth() / 10 - arrow.getMeasuredWidth() / 2,
                ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin);
        // Tapping the tip's text copies the title.
        tip.findViewById(R.id.tipPopupTextView).performClick();
        assertEquals("Paint", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The device's photo album, holding one picture. */
    private static final class MediaStub extends ContentProvider {
        /**
         * The single path every query lists, whether or not the file exists.
         */
        private final File photo;

        MediaStub(File photo) {
            this.photo = photo;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Ignores the query arguments and returns one DATA row, so the album always shows
            // exactly one cell.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {photo.getAbsolutePath()});
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Treats arg as a file path and returns a file Uri for it under EXTRA_STREAM.
            Bundle out = new Bundle(); // a media scan
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static void drag(SeekBar seek, int progress) {
        // Calls the bar's own listener around the change, as a finger drag does: start tracking,
        // move to the value, release. The release handler reads the new progress.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seek);
        seek.setProgress(progress);
        l.onStopTrackingTouch(seek);
    }

    /** The task's item in the stand-in's task list for this user. */
    private JSONObject unreadItem(String taskId) {
        try {
            // The user's task list is searched by task_id; a missing task fails the test.
            JSONArray tasks = TestSupport.post("task_list", uid, "offset=0&length=0").getJSONArray("data");
            for (int i = 0; i < tasks.length(); i++) {
                if (tasks.getJSONObject(i).getString("task_id").equals(taskId)) {
                    return tasks.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no task " + taskId);
    }

    private int unread(String taskId) {
        // The task's unread_num, or 0 when the item has none.
        return unreadItem(taskId).optInt("unread_num");
    }
}
