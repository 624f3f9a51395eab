/*
 * Tests the settings tab of the main screen: which screen each row opens when signed in, that two
 * rows ask for sign-in when signed out, whether the sign-out row shows, and the about screen's
 * title, version text, logo and back button. openMenu switches tabs and drops the intents recorded
 * so far, so each getNextStartedActivity that follows reads the intent from one click.
 */
package com.drateno.mobtask.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.activity.AboutActivity;
import com.drateno.mobtask.activity.CalendarActivity;
import com.drateno.mobtask.activity.ContactsDetailActivity;
import com.drateno.mobtask.activity.FeedBackActivity;
import com.drateno.mobtask.activity.LocalContactActivity;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.activity.SignInActivity;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J37: the menu rows, and the about screen one of them opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity openMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabSetting).performClick();
        // Runs the tab switch's posted work before rows are looked up.
        ShadowLooper.idleMainLooper();
        // Drops intents the main screen started while being set up, so the next read belongs to a
        // row click.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        TestSupport.clearData(app);
        String uid = TestSupport.signedIn(app, "Mia");
        // A local contact for the signed-in uid itself is stored before the menu opens.
        new ContactDao(app).saveContact(new Participant(uid, "", "Mia", "", "mia", "", "", "", 0, 0));
        MainActivity main = openMenu();
        // The two arrays pair by index, and each click's intent is consumed before the next click,
        // so both must keep the same order.
        int[] rows = {R.id.rly_contacts, R.id.rly_share, R.id.rly_calendar, R.id.rly_feedback, R.id.rly_about};
        Class<?>[] screens = {ContactsDetailActivity.class, LocalContactActivity.class, CalendarActivity.class,
                FeedBackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Shown when signed in; the signed-out test expects it gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rly_reset).getVisibility());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", ((TextView) about.findViewById(R.id.layout_base_body_title)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.activity_about_version)).getText().toString());
        about.findViewById(R.id.activity_about_logo).performClick();
        // Tapping the logo starts nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.layout_base_body_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void signedOutProfileAndShareAskForSignInAndSignOutIsHidden() {
        TestSupport.clearData(app);
        MainActivity main = openMenu();
        assertEquals(View.GONE, main.findViewById(R.id.rly_reset).getVisibility());
        for (int row : new int[] {R.id.rly_contacts, R.id.rly_share}) {
            main.findViewById(row).performClick();
            // peek reads without consuming; the get below consumes the same intent so the next
            // row's click is read on its own, and both rows must use request code 200.
            assertEquals(SignInActivity.class.getName(),
                    shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());
            assertEquals(200, shadowOf(main).getNextStartedActivityForResult().requestCode);
        }
    }
}
