/*
 * Tests the contacts tab of the main screen against the server reached through TestSupport. It
 * covers rows grouped under letters, the side index, pull to refresh, opening a contact,
 * long-press deletion, dialing, malformed replies, the signed-out state, and the call buttons in a
 * task's detail popups. Before each test data is cleared and a user is signed in; friends are made
 * by registering accounts and inviting their mobiles from that user's uid. contactsTab waits for
 * the task list's first load before switching tabs, and row asks the adapter for a new view each
 * time so assertions read what it would draw.
 */
package com.drateno.mobtask.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.activity.ContactsDetailActivity;
import com.drateno.mobtask.activity.LocalContactActivity;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.activity.SignInActivity;
import com.drateno.mobtask.activity.TaskDetailActivity;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.UserPrefs;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;

    @Before
    public void signIn() throws Exception {
        TestSupport.clearData(app);
        uid = TestSupport.signedIn(app, "Ann");
    }

    /** A new account made a friend of the signed-in user through the invite endpoint; returns {uid, mobile}. */
    private String[] friend(String nickname) throws Exception {
        String[] f = TestSupport.register(nickname, "secret123");
        // Invites a registered account's mobile with an empty note; unlike the unregistered number
        // in the long-press test, such a row shows without the inviter tag.
        invite(f[1], "");
        return f;
    }

    private void invite(String mobile, String note) throws Exception {
        // mobiles takes a JSON array of objects with mobile and note; each call sends one entry.
        TestSupport.post("invite_mobile", uid, "mobiles=[{\"mobile\":\"" + mobile + "\",\"note\":\"" + note + "\"}]");
    }

    /** The main screen on its contacts tab, opened once the start-up task list has loaded. */
    private static ContactsFragment contactsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskListFragment tasks = (TaskListFragment) main.getSupportFragmentManager().findFragmentByTag("maintask_tag");
        // Idling the main looper for 300 ms runs the task list's delayed first load; the wait then
        // holds until it stops refreshing, before the friend tab is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.waitFor(() -> !tasks.refreshing);
        main.findViewById(R.id.tabFriend).performClick();
        // The fragment is looked up by tag only after the tab click has added it.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("contact_tag") != null);
        return (ContactsFragment) main.getSupportFragmentManager().findFragmentByTag("contact_tag");
    }

    private static ContactsFragment contactsTab(int rows) {
        ContactsFragment tab = contactsTab();
        // The count includes the signed-in user's own row, so three friends give four rows.
        TestSupport.waitFor(() -> tab.listView.getAdapter() != null && tab.listView.getAdapter().getCount() == rows);
        return tab;
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row on every call, so no view is shared
        // between calls.
        return list.getAdapter().getView(i, null, list);
    }

    /** Each row as "letter name", the letter only where a section starts. */
    private static String names(ListView list) {
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView letter = (TextView) row(list, i).findViewById(R.id.catalog);
            // For example "A Ann|B Bea| Bob|C Carl": a second row under B shows no letter, which
            // leaves an empty string before the space.
            s += (i == 0 ? "" : "|") + (letter.getVisibility() == View.VISIBLE ? letter.getText() : "")
                    + " " + ((TextView) row(list, i).findViewById(R.id.name)).getText();
        }
        return s;
    }

    @Test
    public void contactsShowInLetterSectionsRefreshByPullAndOpenOnATap() throws Exception {
        friend("Bob");
        String[] carl = friend("Carl");
        friend("Bea");
        ContactsFragment tab = contactsTab(4);
        ListView list = tab.listView;
        // Rows are sorted by name within a letter, so Bea comes before Bob although added after.
        assertEquals("A Ann|B Bea| Bob|C Carl", names(list));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.emptyView).getVisibility());

        // The side index scrolls to the letter's first row; the pinned header shows the top row's letter.
        View blade = tab.getView().findViewById(R.id.sidebar);
        long t = SystemClock.uptimeMillis();
        // The touch y is 2.5/26 of the index's height, the middle of the third of 26 equal bands;
        // the list is then expected at row 3, the first row under C.
        blade.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 2.5f / 26 * blade.getHeight(), 0));
        TestSupport.waitFor(() -> true);
        assertEquals(3, list.getSelectedItemPosition());
        // The pinned header is a private field of the list, read by reflection.
        View header = (View) ReflectionHelpers.getField(list, "headerView");
        assertEquals("A", ((TextView) header.findViewById(R.id.promt_alpha)).getText().toString());

        // A pull reloads the list: a friendship deleted elsewhere (isDel) goes, a new friend comes.
        TestSupport.post("del_relationship", uid, "user_ids=" + carl[0]);
        friend("Dan");
        // Called directly in place of a pull gesture.
        tab.onRefresh();
        TestSupport.waitFor(() -> names(list).equals("A Ann|B Bea| Bob|D Dan"));

        // After the refresh the rows are Ann, Bea, Bob, Dan, so position 2 with id 2 is Bob.
        list.performItemClick(row(list, 2), 2, 2);
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(ContactsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Bob", ((Participant) open.getSerializableExtra("contact_detail")).name);
        // Signed in, this title bar button opens the local contacts screen; signed out it asks for
        // sign-in instead.
        tab.getActivity().findViewById(R.id.layoutRight).performClick();
        assertEquals(LocalContactActivity.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressRemovesAFriendOrAnInviteeAndTheCallIconDials() throws Exception {
        String[] bob = friend("Bob");
        String zed = TestSupport.newPhone();
        invite(zed, "Zed");
        ContactsFragment tab = contactsTab(3);
        ListView list = tab.listView;
        // Row 2 is the invitee with the unregistered number and carries the inviter tag; the
        // friend at row 1 does not.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.inviter_tag).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.inviter_tag).getVisibility());

        row(list, 1).findViewById(R.id.call).performClick();
        // The call icon first asks for confirmation; only its positive button dials.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        Intent call = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + bob[1], call.getAction() + " " + call.getData());

        // Withdrawn elsewhere first: the server refuses, the row stays and the toast says so.
        TestSupport.post("delete_inviter", uid, "mobile=" + zed);
        // The invite was withdrawn on the server first, so this delete is refused.
        longPressDelete(tab, 2);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.delete_account_error), ShadowToast.getTextOfLatestToast());

        // Re-inviting the number makes the same delete succeed.
        invite(zed, "Zed");
        longPressDelete(tab, 2);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        longPressDelete(tab, 1);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Each attempt shows one toast, failed or successful, so three attempts give three toasts.
        assertEquals(3, ShadowToast.shownToastCount());
        String server = TestSupport.post("contact_list", uid, "").toString();
        // Deleting a friend keeps the server record with isDel set to "1", while a deleted
        // invitee's number disappears from the reply altogether.
        assertTrue(server, server.contains("\"uid\":\"" + bob[0] + "\"") && server.contains("\"isDel\":\"1\"")
                && !server.contains(zed));
        longPressDelete(tab, 0); // the last row goes too
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aReplyWithoutCodeOrWithABadEntryLeavesTheListAndTheStore() throws Exception {
        ContactsFragment tab = contactsTab(1);
        // Calls the reply handler directly: first a reply with no code, then one with code 200
        // whose only entry has an empty isDel.
        tab.onTaskMessage(ApiEndpoint.GET_CONTACTS, "{\"msg\":\"busy\"}");
        tab.onTaskMessage(ApiEndpoint.GET_CONTACTS, "{\"code\":\"200\",\"data\":{\"contact_list\":[{\"uid\":\"7\",\"isDel\":\"\"}]}}");
        // Neither reply may leave a database transaction open or change the one stored contact or
        // the list.
        assertFalse(new ContactDao(app).getDatabase().inTransaction());
        assertEquals(1, new ContactDao(app).loadAllContacts().size());
        assertEquals("A Ann", names(tab.listView));
    }

    private static void longPressDelete(ContactsFragment tab, int position) {
        // Calls the long-click listener directly with the row's view, position and id, then picks
        // the dialog's first item, which the tests show removes the row when the server accepts.
        tab.listView.getOnItemLongClickListener().onItemLongClick(tab.listView, row(tab.listView, position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void signedOutTheTabShowsTheHintAndInvitingAsksToSignIn() {
        // Clears the uid stored by the @Before method, so the tab opens signed out.
        new UserPrefs(app).setUid("");
        // Uses the overload without a row count, since no rows are awaited here.
        ContactsFragment tab = contactsTab();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.emptyView).getVisibility());
        tab.getActivity().findViewById(R.id.layoutRight).performClick();
        // Inviting while signed out starts the sign-in screen for a result.
        assertEquals(SignInActivity.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theTaskPopupsCallTheCreatorAndTheSubtaskExecutor() throws Exception {
        String[] bob = TestSupport.register("Bob", "secret123");
        String task = TestSupport.post("add_task", bob[0], "task_name=Plan&expiry_time=0").getJSONObject("data").getString("task_id");
        TestSupport.post("add_subtask", bob[0], "task_id=" + task + "&executor_id=" + bob[0] + "&subtask_name=Draw&expiry_time=0");
        // Adding the signed-in uid as a joiner makes the task appear in that user's task list.
        TestSupport.post("add_task_joiner", bob[0], "task_id=" + task + "&join_id=" + uid);
        // Bob as sign-in stores a contact_list entry.
        new ContactDao(app).saveContact(new Participant(bob[0], bob[1], "Bob", bob[1], "Bob", "", "", "", 0, 0));

        // The task list opens the task; the detail fills in from the stand-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskListFragment tasks = (TaskListFragment) main.getSupportFragmentManager().findFragmentByTag("maintask_tag");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The same start-up wait as in contactsTab, so the task list has rows before one is
        // clicked.
        TestSupport.waitFor(() -> !tasks.refreshing);
        ListView taskList = (ListView) tasks.getView().findViewById(R.id.listview);
        taskList.performItemClick(taskList.getAdapter().getView(0, null, taskList), 0, 0);
        // The detail screen is built from the intent the task list started, so it receives the
        // same extras.
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                shadowOf(tasks.getActivity()).getNextStartedActivityForResult().intent).setup().get();
        TaskDetailFragment fragment = null;
        // The last TaskDetailFragment among the screen's fragments is kept; the test expects at
        // least one.
        for (Object f : detail.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof TaskDetailFragment ? (TaskDetailFragment) f : fragment;
        }
        ListView rows = (ListView) fragment.getView().findViewById(R.id.task_detail_listview);
        // Two rows are expected: the task itself and its one subtask.
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgUser).performClick();
        // The creator's avatar opens a popup whose call badge dials the creator's mobile, with no
        // confirmation dialog in between.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.call_badge).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + bob[1], call.getAction() + " " + call.getData());

        // The subtask's executor is the same account as the creator, so both popups dial the same
        // number.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.imgSubUser).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.call_badge_task).performClick();
        call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + bob[1], call.getAction() + " " + call.getData());
    }
}
