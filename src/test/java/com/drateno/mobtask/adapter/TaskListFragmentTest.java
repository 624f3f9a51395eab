/*
 * Robolectric tests of the main task list. Before each test, signIn clears the app's data and
 * signs in a user. The test then seeds tasks through TestSupport.post, builds MainActivity and
 * waits out the start-up refresh. Only then does it inspect the ListView rows, the filter popup,
 * the local TaskDao rows and the server's replies. The helpers share the Application, the TaskDao
 * and the uid that signIn sets, so signIn must run before any helper that posts as that user.
 * Tests switch off connectivity, swap the JVM-wide ProxySelector or blank the stored uid to drive
 * the offline, unreachable and signed-out paths.
 */
package com.drateno.mobtask.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.activity.AddTaskActivity;
import com.drateno.mobtask.activity.CalendarActivity;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.activity.TaskDetailActivity;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.prefs.UserPrefs;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;
    /**
     * JUnit builds a fresh instance for each test, so these fields are rebuilt every time against
     * the Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskDao dao = new TaskDao(app);
    /**
     * Set in signIn and used as the posting user by addTask and by the server checks.
     */
    private String uid;

    @Before
    public void signIn() throws Exception {
        // Data is cleared before signing in, so stored tasks and queued requests from earlier
        // tests cannot leak in, and the new sign-in is not wiped.
        TestSupport.clearData(app);
        uid = TestSupport.signedIn(app, "Ann");
    }

    /** A task made on the stand-in by user, then given the server state (2 done, 3 bin) if any. */
    private static String addTask(String user, String name, String state, long expiry) throws Exception {
        // The name goes into a form-encoded body unescaped, so "+" reads as a space: "Buy+milk" is
        // stored as "Buy milk", which the search test relies on.
        String id = TestSupport.post("add_task", user, "task_name=" + name + "&expiry_time=" + expiry)
                .getJSONObject("data").getString("task_id");
        // A null state leaves the task in whatever state the server gives new tasks.
        if (state != null) {
            TestSupport.post("edit_task_state", user, "task_id=" + id + "&task_state=" + state);
        }
        return id;
    }

    /** The main screen once the start-up refresh (300 ms after the list is made) has answered. */
    private MainActivity start() {
        // setup() drives the activity through create, start and resume, which builds the list
        // fragment and schedules its refresh.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskListFragment list = fragment(main);
        // The main looper is paused, so the delayed refresh only runs once 300 ms are idled;
        // waitFor then polls until the fragment's refreshing flag is cleared.
        idle(300);
        TestSupport.waitFor(() -> !list.refreshing);
        return main;
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the given window, including delayed posts and
        // animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static TaskListFragment fragment(MainActivity main) {
        return (TaskListFragment) main.getSupportFragmentManager().findFragmentByTag("maintask_tag");
    }

    private static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.listview);
    }

    private static View row(ListView list, int i) {
        // Passing a null convertView makes the adapter build a new row from its current data
        // rather than return a recycled on-screen child.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Titles come back in adapter order, so tests can assert both content and ordering.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(list, i), R.id.tv_title));
        }
        return titles;
    }

    /** Opens the filter popup from the title and picks one of its rows; returns the popup. */
    private View pick(MainActivity main, int rowId) {
        main.findViewById(R.id.layout_rightbar).performClick();
        // The popup is read back as the most recently shown popup window; rowId 0 only opens it,
        // so its counts and marks can be checked before any choice.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        if (rowId != 0) {
            menu.findViewById(rowId).performClick();
        }
        return menu;
    }

    /**
     * A pull ends in the refresh listener once the spinner's view animation ends; Robolectric runs
     * that animation without calling the view's onAnimationEnd, so the listener is called here.
     */
    private static void pull(MainActivity main) {
        fragment(main).onRefresh();
    }

    /** No network (each test starts with one). */
    private void offline() {
        // With no active network info, the app's connectivity check reports offline, so no request
        // is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Sends every HTTP request to a closed port, as when the server cannot be reached. */
    private static ProxySelector serverUnreachable() {
        // The previous selector is returned because the default is JVM-wide; callers must restore
        // it, or later tests would also fail to connect.
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI is routed through a proxy on loopback port 1, where the connection is
                // refused, so each request fails with an IOException.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return saved;
    }

    // J08
    @Test
    public void filterPopupCountsTasksAndSwitchesTheList() throws Exception {
        // There is one task in each server state, yet only the open one shows in the default list,
        // while each popup count reads (1).
        addTask(uid, "Open", null, 0);
        addTask(uid, "Finished", "2", 0);
        addTask(uid, "Binned", "3", 0);
        MainActivity main = start();
        ListView list = list(main);
        assertEquals(Arrays.asList("Open"), titles(list));

        View menu = pick(main, 0);
        assertEquals("(1)", text(menu, R.id.view_count_all));
        assertEquals("(1)", text(menu, R.id.view_count_awaiting));
        assertEquals("(1)", text(menu, R.id.view_count_handled));
        // The check mark sits on the filter currently shown, which at start is the all filter.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_mark_all).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.img_mark_awaiting).getVisibility());
        // Choosing awaiting changes the title text and lists only the task in server state 2.
        menu.findViewById(R.id.view_awaiting).performClick();
        assertEquals(main.getString(R.string.title_my_process), text(main.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(Arrays.asList("Finished"), titles(list));

        menu = pick(main, R.id.view_handled);
        // The popup's marks are set when it opens, so here they show the awaiting filter chosen
        // before this pick's click; the list then shows only the state-3 task.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_mark_awaiting).getVisibility());
        assertEquals(main.getString(R.string.title_processed_by_me), text(main.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(Arrays.asList("Binned"), titles(list));
    }

    @Test
    public void rowsShowProgressChangeDeadlineAndUnreadWhileEmptyFiltersSayWhy() {
        // Offline the start-up refresh does nothing, so the rows stored here stay as they are.
        offline();
        // The edit time is two hours back, which the row renders as the hour string with the
        // argument 2.
        long now = System.currentTimeMillis();
        String edited = String.valueOf(now - 2 * 3600000L);
        // The deadline is 1.5 days ahead, which the row shows as the two-day deadline text. An
        // unread count of 3 shows as a badge, and the -100 value shows as NEW.
        dao.insertTask("a", "Fresh", 45, "0", 0, "", uid, uid, edited, -100, "2", "2", 3, "0",
                String.valueOf(now + DAY + DAY / 2));
        // The deadline is one day in the past, so the row shows the overdue text. The diff reads
        // 20%, which is 50 minus 30, and an unread count of 0 hides the badge.
        dao.insertTask("b", "Slipped", 30, "0", 0, "", "someone", "someone", edited, 50, "1", "3", 0, "0",
                String.valueOf(now - DAY));
        MainActivity main = start();
        ListView list = list(main);
        // The row with a future deadline comes first, matching TaskDaoTest's ordering of open
        // deadlines before passed ones.
        View fresh = row(list, 0), slipped = row(list, 1);

        assertEquals("45%", text(fresh, R.id.tv_state));
        assertEquals("NEW", text(fresh, R.id.tv_diff));
        assertEquals(main.getString(R.string.item_2day_deadline), text(fresh, R.id.tv_deadline));
        assertEquals("3", text(fresh, R.id.task_item_unread));
        assertEquals(main.getString(R.string.query_mode_hour, 2L), text(fresh, R.id.tv_time));
        assertEquals("20%", text(slipped, R.id.tv_diff));
        assertEquals(View.VISIBLE, slipped.findViewById(R.id.iv_process_status).getVisibility());
        assertEquals(main.getString(R.string.item_over_deadline), text(slipped, R.id.tv_deadline));
        assertEquals(View.GONE, slipped.findViewById(R.id.task_item_unread).getVisibility());

        // Neither stored row belongs to the awaiting or handled filter, so the empty view shows a
        // message specific to each filter.
        pick(main, R.id.view_awaiting);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(main.getString(R.string.no_un_executed_tasks), text(main.getWindow().getDecorView(), R.id.empty_text));
        pick(main, R.id.view_handled);
        assertEquals(main.getString(R.string.no_deleted_tasks), text(main.getWindow().getDecorView(), R.id.empty_text));
    }

    // J09
    @Test
    public void pullReplaysQueuedTasksThenListsTasksMadeElsewhereAndSetsTheAlarm() throws Exception {
        // Online with nothing on the server, the start-up refresh leaves the list empty.
        MainActivity main = start();
        TaskListFragment fragment = fragment(main);
        ListView list = list(main);
        assertEquals(0, list.getAdapter().getCount());
        // One task waits in the offline queue; another phone of the user adds one due in three days.
        new TransactionDao(app).addTransaction(new SyncRequest(uid, "Queued", ApiEndpoint.ADD_TASK.ordinal(), "1", ""));
        addTask(uid, "Elsewhere", null, System.currentTimeMillis() + 3 * DAY);

        pull(main);
        // The test waits for both rows and for the refresh to finish, because the replay and the
        // list fetch are asynchronous.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && !fragment.refreshing);

        assertEquals(Arrays.asList("Elsewhere", "Queued"), titles(list));
        assertEquals(0, new TransactionDao(app).count());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm lies strictly between now and the task's due time three days out, so a
        // reminder is scheduled before the deadline.
        long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue(at > System.currentTimeMillis() && at < System.currentTimeMillis() + 3 * DAY);
    }

    @Test
    public void refreshMapsServerStatesAndKeepsTasksHiddenHere() throws Exception {
        // Six tasks cover each mapping: server-open to local 0, server 2 to local 1, server 3 to
        // local 2, and hidden to local 3.
        String open = addTask(uid, "Open", null, 0), done = addTask(uid, "Done", "2", 0),
                binned = addTask(uid, "Binned", "3", 0), hiddenBinned = addTask(uid, "HiddenBinned", "3", 0),
                hiddenOpen = addTask(uid, "HiddenOpen", null, 0), hiddenThere = addTask(uid, "HiddenThere", null, 0);
        // This task is hidden on the server before start, so the refresh must store it in local
        // state 3.
        TestSupport.post("hide_task_byid", uid, "task_id=" + hiddenThere);
        MainActivity main = start();
        // Both tasks are marked hidden locally after the start-up refresh. The pull keeps state 3
        // for the binned one but brings the open one back to 0.
        dao.updateDeleteState(hiddenBinned, 3);
        dao.updateDeleteState(hiddenOpen, 3);

        TaskListFragment fragment = fragment(main);
        pull(main);
        // The wait condition of count 2 in state 0 only holds once the locally hidden open task
        // has returned to 0.
        TestSupport.waitFor(() -> dao.countByDeleteState(0) == 2 && !fragment.refreshing);

        assertEquals(new HashSet<>(Arrays.asList(open, hiddenOpen)), ids(0));
        assertEquals(Collections.singleton(done), ids(1));
        assertEquals(Collections.singleton(binned), ids(2));
        assertEquals(new HashSet<>(Arrays.asList(hiddenBinned, hiddenThere)), ids(3));

        // Started offline, the list is not asked for: a task added elsewhere does not show.
        addTask(uid, "Later", null, 0);
        offline();
        MainActivity offline = start();
        idle(1000);
        assertEquals(2, list(offline).getAdapter().getCount());
    }

    @Test
    public void aListReplyThatFailsMidwayKeepsTheStoredTasks() throws Exception {
        String kept = addTask(uid, "Kept", null, 0);
        TaskListFragment fragment = fragment(start());
        // An item without a state, then an item that is no object.
        fragment.onTaskMessage(ApiEndpoint.MAIN_TASK_LIST, "{\"code\":\"200\",\"data\":[{\"task_id\":\"9\"}]}");
        fragment.onTaskMessage(ApiEndpoint.MAIN_TASK_LIST, "{\"code\":\"200\",\"data\":[1]}");
        // After each failing reply, no database transaction is left open and the stored open task
        // is still there.
        assertFalse(dao.getDb().inTransaction());
        assertEquals(Collections.singleton(kept), ids(0));
    }

    /**
     * Collects the task ids of local rows in one delete state; a set is used so that row order
     * does not affect the assertions.
     */
    private HashSet<String> ids(int state) {
        HashSet<String> ids = new HashSet<>();
        for (Object task : dao.getTasksByDeleteState(state)) {
            ids.add(((TaskRecord) task).getTaskId());
        }
        return ids;
    }

    // J10
    @Test
    public void searchListsMatchingTitlesUntilClosed() throws Exception {
        // All three tasks are in server state 2, hence the awaiting filter below; each "+" becomes
        // a space in the title.
        addTask(uid, "Buy+milk", "2", 0);
        addTask(uid, "Buy+bread", "2", 0);
        addTask(uid, "Call+Bob", "2", 0);
        MainActivity main = start();
        ListView list = list(main);
        pick(main, R.id.view_awaiting);

        // The bar opens the search row and relabels the filter text as search.
        main.findViewById(R.id.bar_filter).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSearch).getVisibility());
        assertEquals(main.getString(R.string.text_search), text(main.getWindow().getDecorView(), R.id.txt_filter));
        ((EditText) main.findViewById(R.id.search_input)).setText("Buy");
        // Clicking the search row runs the query, which keeps the two titles containing "Buy".
        main.findViewById(R.id.layoutSearch).performClick();
        assertEquals(new HashSet<>(Arrays.asList("Buy milk", "Buy bread")), new HashSet<>(titles(list)));

        // Back leaves search mode and lists the whole filter again; the screen stays open.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.layoutSearch).getVisibility());
        assertEquals(3, list.getAdapter().getCount());

        // The bar toggles search: open, search, close lists all again.
        main.findViewById(R.id.bar_filter).performClick();
        // Reopening search starts with an empty input.
        assertEquals("", ((EditText) main.findViewById(R.id.search_input)).getText().toString());
        ((EditText) main.findViewById(R.id.search_input)).setText("Bob");
        main.findViewById(R.id.layoutSearch).performClick();
        assertEquals(Arrays.asList("Call Bob"), titles(list));
        // A second bar click closes search and lists the whole filter again.
        main.findViewById(R.id.bar_filter).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutSearch).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
    }

    // J11
    @Test
    public void newTaskWithADueDateIsSentOpenedAndListed() throws Exception {
        MainActivity main = start();
        // The right bar button starts AddTaskActivity; the test builds that activity from the
        // captured intent.
        main.findViewById(R.id.layoutRight).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), add.getComponent().getClassName());
        AddTaskActivity form = Robolectric.buildActivity(AddTaskActivity.class, add).setup().get();

        form.findViewById(R.id.activity_add_task_date_row).performClick();
        Intent calendar = shadowOf(form).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        long due = System.currentTimeMillis() + 5 * DAY;
        // The calendar result carries the chosen time in epoch milliseconds under "time".
        shadowOf(form).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("time", due));
        // The form shows the date as yyyy.MM.dd in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(due)),
                text(form.getWindow().getDecorView(), R.id.activity_add_task_date_text));
        ((EditText) form.findViewById(R.id.activity_add_task_title_input)).setText("Plan a trip");
        form.findViewById(R.id.layout_base_body_right_arrow).performClick();
        // Submitting is asynchronous, so the test polls until the form finishes.
        TestSupport.waitFor(form::isFinishing);

        Intent detail = shadowOf(form).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the server's task id, which is used to read the saved name
        // and expiry back from the server.
        String id = detail.getStringExtra("main_task_id");
        JSONObject onServer = TestSupport.post("task_detail", uid, "task_id=" + id).getJSONObject("data");
        assertEquals("Plan a trip", onServer.getString("task_name"));
        assertEquals(String.valueOf(due), onServer.getString("expiry_time"));

        // Even a cancelled result from the form leaves the new task listed, with the chosen due
        // time stored locally as a string of milliseconds.
        shadowOf(main).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Plan a trip"), titles(list(main)));
        assertEquals(String.valueOf(due), ((TaskRecord) dao.getTasksByDeleteState(0).get(0)).getUserExpiryTime());
    }

    @Test
    public void unreachableServerSavesTheTaskHereAndQueuesIt() throws Exception {
        Intent add = new Intent(app, AddTaskActivity.class);
        // The form is built from a plain intent, without the main screen.
        AddTaskActivity form = Robolectric.buildActivity(AddTaskActivity.class, add).setup().get();
        // An empty title sends nothing.
        form.findViewById(R.id.layout_base_body_right_arrow).performClick();
        // With an empty title the click sends nothing and the form stays open.
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.activity_add_task_title_input)).setText("No signal");
        ProxySelector saved = serverUnreachable();
        try {
            form.findViewById(R.id.layout_base_body_right_arrow).performClick();
            // The proxy is restored in finally even if waitFor throws, because the default
            // selector is shared by the whole JVM.
            TestSupport.waitFor(form::isFinishing);
        } finally {
            ProxySelector.setDefault(saved);
        }
        // The detail opens with a local id. That id keys both the stored task and the queued
        // ADD_TASK request at index 0.
        String localId = shadowOf(form).getNextStartedActivity().getStringExtra("main_task_id");
        assertEquals("No signal", dao.getTask(localId).getTitle());
        SyncRequest queued = new TransactionDao(app).getTransaction(0);
        assertEquals(ApiEndpoint.ADD_TASK.ordinal(), queued.opCode);
        assertEquals(localId, queued.taskId);

        // Signed out, the task is saved here at once and its detail opens without waiting.
        new UserPrefs(app).setUid("");
        AddTaskActivity signedOut = Robolectric.buildActivity(AddTaskActivity.class, add).setup().get();
        ((EditText) signedOut.findViewById(R.id.activity_add_task_title_input)).setText("Guest");
        signedOut.findViewById(R.id.layout_base_body_right_arrow).performClick();
        assertTrue(signedOut.isFinishing());
        assertEquals("Guest", dao.getTask(shadowOf(signedOut).getNextStartedActivity().getStringExtra("main_task_id")).getTitle());
    }

    // J12
    @Test
    public void taskFinishedInItsDetailIsSweptOffTheList() throws Exception {
        String id = addTask(uid, "Report", null, 0);
        addTask(uid, "Other", null, 0);
        MainActivity main = start();
        ListView list = list(main);
        // Idling lets the ListView lay out its children, so getChildAt returns the row at the same
        // index as in titles.
        idle(100);
        int position = titles(list).indexOf("Report");
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(id, detail.getStringExtra("main_task_id"));

        // The detail screen marks the task done and answers 201.
        dao.updateDeleteState(id, 1);
        shadowOf(main).receiveResult(detail, 201, null);
        // Right after the result the row is still listed. Over 30 frames of 10 ms it slides right,
        // and after 400 ms more it is removed.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 30; i++) {
            idle(10);
        }
        assertTrue(row.getTranslationX() > 0);
        idle(400);
        assertEquals(Arrays.asList("Other"), titles(list));

        // Any other answer, e.g. Back (202), only reloads the list.
        dao.updateDeleteState(id, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 202, null);
        assertEquals(2, list.getAdapter().getCount());
    }

    // J13
    @Test
    public void binnedTasksAreDeletedOrHiddenAndOneIsRestored() throws Exception {
        // A second user owns a task that lists the signed-in user as a joiner and then bins it, so
        // the signed-in user's bin holds one task owned by someone else.
        String bob = TestSupport.register("Bob", "secret123")[0];
        String theirs = addTask(bob, "Theirs", null, 0);
        TestSupport.post("add_task_joiner", bob, "task_id=" + theirs + "&join_id=" + uid);
        TestSupport.post("edit_task_state", bob, "task_id=" + theirs + "&task_state=3");
        String mine = addTask(uid, "Mine", "3", 0), kept = addTask(uid, "Kept", "3", 0);
        MainActivity main = start();
        TaskListFragment fragment = fragment(main);
        ListView list = list(main);
        pick(main, R.id.view_handled);
        // In the handled filter, the right bar button is shown; clicking it enters select mode.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutRight).getVisibility());

        main.findViewById(R.id.layoutRight).performClick();
        List<String> titles = titles(list);
        // Only rows the user owns show the per-row button.
        assertEquals(View.VISIBLE, row(list, titles.indexOf("Mine")).findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, row(list, titles.indexOf("Theirs")).findViewById(R.id.btn_delete).getVisibility());
        for (String title : Arrays.asList("Theirs", "Mine")) {
            int i = titles.indexOf(title);
            list.performItemClick(row(list, i), i, i);
        }
        // Deleting both selected rows treats them differently: the other user's task moves to
        // local state 3, while the user's own task is removed locally and on the server, which
        // then answers 404.
        main.findViewById(R.id.task_delete).performClick();
        TestSupport.waitFor(() -> !fragment.progressDialog.isShowing());

        assertEquals(Arrays.asList("Kept"), titles(list));
        assertEquals(Collections.singleton(theirs), ids(3));
        // The local lookup still returns a record, but with a null title once the row is gone.
        assertNull(dao.getTask(mine).getTitle());
        assertEquals("404", TestSupport.post("task_detail", uid, "task_id=" + mine).getString("code"));

        // In select mode a row of one's own can be put back among the open tasks.
        main.findViewById(R.id.layoutRight).performClick();
        // In select mode the per-row button restores the task: locally it goes to state 0, and on
        // the server its state becomes "1".
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor(() -> !fragment.progressDialog.isShowing());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(Collections.singleton(kept), ids(0));
        assertEquals("1", TestSupport.post("task_detail", uid, "task_id=" + kept).getJSONObject("data").getString("task_state"));
    }

    @Test
    public void offlineOrSignedOutTrashChangesStayOnThePhone() throws Exception {
        String a = addTask(uid, "A", "3", 0), b = addTask(uid, "B", "3", 0);
        MainActivity main = start();
        ListView list = list(main);
        pick(main, R.id.view_handled);
        // Going offline after the start: the delete updates only the list and the local rows, and
        // the server still holds state "3".
        offline();
        main.findViewById(R.id.layoutRight).performClick();
        int i = titles(list).indexOf("A");
        list.performItemClick(row(list, i), i, i);
        main.findViewById(R.id.task_delete).performClick();
        assertEquals(Arrays.asList("B"), titles(list));
        assertEquals("3", findOnServer(a));

        // Signed out, the restore is applied locally after only a 10 ms idle, and the server keeps
        // state "3".
        new UserPrefs(app).setUid("");
        main.findViewById(R.id.layoutRight).performClick();
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        idle(10);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(Collections.singleton(b), ids(0));
        assertEquals("3", findOnServer(b));
    }

    @Test
    public void deleteSelectedTasksRemovesOnlyTheCheckedOnes() throws Exception {
        String a = addTask(uid, "A", "3", 0), b = addTask(uid, "B", "3", 0);
        MainActivity main = start();
        ListView list = list(main);
        pick(main, R.id.view_handled);
        main.findViewById(R.id.layoutRight).performClick();
        list.performItemClick(row(list, 0), 0, 0);
        // The second title is read before deleting, because two tasks with no deadline have no
        // fixed order.
        String kept = titles(list).get(1);
        // Calls the delete directly on the fragment and waits for its requests; the unchecked task
        // stays binned on the server.
        fragment(main).deleteSelectedTasks();
        TestSupport.waitForRequests();
        assertEquals(Arrays.asList(kept), titles(list));
        assertEquals("3", findOnServer(kept.equals("A") ? a : b));
    }

    /**
     * Reads a task's state from the server as the string from its detail reply.
     */
    private String findOnServer(String id) throws Exception {
        return TestSupport.post("task_detail", uid, "task_id=" + id).getJSONObject("data").getString("task_state");
    }
}
