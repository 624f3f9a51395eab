/*
 * Robolectric tests for the startup page and the main shell. The first test checks the startup
 * labels for today against title and subtitle arrays indexed from Sunday. It advances the main
 * looper to just before and then exactly 3 s to catch the hand-off to MainActivity, then clicks
 * each tab and checks the fragment in main_content and the title. The second test writes a profile
 * to UserPrefs, opens the drawer to see the name and avatar refreshed, and presses Back across the
 * 2 s window.
 */
package com.drateno.mobtask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.adapter.BlankFragment;
import com.drateno.mobtask.adapter.ContactsFragment;
import com.drateno.mobtask.adapter.MenuFragment;
import com.drateno.mobtask.adapter.TaskListFragment;
import com.drateno.mobtask.prefs.UserPrefs;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J07: the startup page, its hand-off to the main shell, the tabs, the drawer and Back twice. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Before
    public void clear() {
        TestSupport.clearData(RuntimeEnvironment.getApplication());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startupShowsTodayThenMainShellSwitchesTabs() {
        StartupPageActivity startup = Robolectric.buildActivity(StartupPageActivity.class).setup().get();
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. Subtracting 1 indexes arrays that start with
        // Sunday: on a Wednesday, 4 - 1 = 3.
        int day = today.get(Calendar.DAY_OF_WEEK) - 1;
        int[] titles = {R.string.startup_page_title_sunday, R.string.startup_page_Title_monday,
                R.string.startup_page_Title_tuesday, R.string.startup_page_Title_wednesday,
                R.string.startup_page_Title_thursday, R.string.startup_page_Title_friday,
                R.string.startup_page_Title_saturday};
        int[] subtitles = {R.string.startup_page_subtitle_sunday, R.string.startup_page_subtitle_monday,
                R.string.startup_page_subtitle_tuesday, R.string.startup_page_subtitle_wednesday,
                R.string.startup_page_subtitle_thursday, R.string.startup_page_subtitle_friday,
                R.string.startup_page_subtitle_saturday};
        // The date label is the weekday name followed directly by month/day. Calendar months are
        // 0-based, hence the +1: March 5 ends in "3/5".
        assertEquals(startup.getResources().getStringArray(R.array.day_of_week)[day]
                + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH), text(startup, R.id.date_lbl));
        assertEquals(startup.getString(titles[day]), text(startup, R.id.title_lbl));
        assertEquals(startup.getString(subtitles[day]), text(startup, R.id.subtitle_lbl));

        // At 2.9 s nothing has started. 100 ms more reaches 3 s, when MainActivity is launched and
        // the startup page finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(startup).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());

        // Built from the very intent the startup page sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof TaskListFragment);
        assertEquals(main.getString(R.string.title_main_task), text(main, R.id.txtTitle));
        // Parallel arrays hold, in click order, each tab's id, the fragment class it shows and the
        // title it sets. Ending on tabTask checks the return to the first tab.
        int[] tabs = {R.id.tabFriend, R.id.tabSetting, R.id.tabGroup, R.id.tabTask};
        Class<?>[] shown = {ContactsFragment.class, MenuFragment.class, BlankFragment.class, TaskListFragment.class};
        int[] tabTitles = {R.string.title_contact, R.string.title_settings, R.string.title_group, R.string.title_main_task};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The click posts a fragment transaction, and idle runs it before main_content is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
            assertEquals(main.getString(tabTitles[i]), text(main, R.id.txtTitle));
        }
    }

    @Test
    public void drawerShowsProfileAndBackTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Before the profile is written, the nickname shows the default title text.
        assertEquals(main.getString(R.string.title_nickname), text(main, R.id.txtNickname));
        // Signed in on another screen: opening the drawer refreshes the nickname and avatar.
        UserPrefs prefs = new UserPrefs(main);
        prefs.setAccount("13900000004");
        prefs.setUserMobile("13900000004");
        prefs.setName("Ann");
        main.findViewById(R.id.layout_menu).performClick();
        // Up to 100 frames of 20 ms each, about 2 s of looper time, for the drawer to finish
        // opening.
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll(); // the slide settles on drawing, which Robolectric does not do
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)));
        assertEquals("Ann", text(main, R.id.txtNickname));
        ImageView avatar = (ImageView) main.findViewById(R.id.img_avatar);
        assertEquals(R.drawable.avatar_2, shadowOf(avatar.getDrawable()).getCreatedFromResId()); // 13900000004 % 6 == 2

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press returns false and only shows the exit hint.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.hint_exit), ShadowToast.getTextOfLatestToast());
        // After 2 s the count resets, so the next press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the reset, the first press only warns again. The second press, inside 2 s,
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
