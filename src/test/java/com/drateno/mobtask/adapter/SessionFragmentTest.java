/*
 * Tests sign out from the settings tab, and how the task list's first request reacts when the
 * server does not hold the stored uid or demands an update. The update case sets the
 * taskserver.appVersion and taskserver.minVersion system properties, which tearDown clears after
 * every test. openTaskList waits until an alert dialog appears, which both reply tests expect and
 * then inspect.
 */
package com.drateno.mobtask.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.activity.AccountJobsTest;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.UserPrefs;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J05 sign out from the menu tab, and J06 on the fragment side (ServerRequestTask). */
@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        // Cleared before every test, so each starts signed out until it signs in itself.
        app = RuntimeEnvironment.getApplication();
        TestSupport.clearData(app);
    }

    @After
    public void tearDown() {
        // Process-wide properties; clearing them keeps the forced-update values from reaching
        // later tests.
        System.clearProperty("taskserver.appVersion");
        System.clearProperty("taskserver.minVersion");
    }

    @Test
    public void signOutRowClearsLocalDataAfterConfirming() throws Exception {
        String uid = TestSupport.signedIn(app, "Jo");
        // A stored contact for the user's own uid, so the sign out can be seen removing it.
        new ContactDao(app).saveContact(new Participant(uid, "a", "Jo", "1", "Jo", "", "", "", 0, 0));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.tabSetting).performClick();
        // Runs the tab switch so the sign-out row exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View reset = m.findViewById(R.id.rly_reset);
        reset.performClick();
        // Cancelling leaves the user signed in.
        TestSupport.clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(uid, new UserPrefs(app).getUid());

        reset.performClick();
        TestSupport.clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming clears the uid, removes the stored contact, hides the sign-out row and puts
        // the task list back in the main content area.
        assertEquals("", new UserPrefs(app).getUid());
        assertNull(new ContactDao(app).getContactById(uid));
        assertEquals(View.GONE, reset.getVisibility());
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof TaskListFragment);
    }

    /** Opens the main screen and lets its task list send its first request. */
    private static MainActivity openTaskList() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 400 ms lets the task list's delayed first request go out; the wait then holds until its
        // reply has shown a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return m;
    }

    @Test
    public void code309FromAFragmentRequestLogsOut() {
        new UserPrefs(app).setUid("99999999"); // an account the server does not hold
        MainActivity m = openTaskList();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_tip), shadowOf(dialog).getTitle().toString());
        // Confirming the tip signs out and restarts the main screen with reset_login set.
        TestSupport.clickDialog(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", new UserPrefs(app).getUid());
        Intent main = shadowOf(m).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("reset_login", false));
    }

    @Test
    public void forcedUpdateFromAFragmentRequestOpensTheDownload() throws Exception {
        TestSupport.signedIn(app, "Kim");
        // Both set to 9.0, so the offered version is also the minimum required.
        System.setProperty("taskserver.appVersion", "9.0");
        System.setProperty("taskserver.minVersion", "9.0");
        MainActivity m = openTaskList();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Version 9.0 is available"));
        TestSupport.clickDialog(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming opens a view intent that carries a download address.
        Intent view = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // shown again after dismiss
    }
}
