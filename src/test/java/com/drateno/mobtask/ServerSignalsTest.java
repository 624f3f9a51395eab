/*
 * Drives real screens against the test server to check two reply signals handled in the shared
 * request path. One is code 309, which signs the user out; the other is an update block, which
 * either forces or advises an upgrade. The tests turn the update block on through system
 * properties; setUp empties stored data and tearDown clears the properties so later tests get
 * plain replies. A reset request for an unknown phone is the probe, since it needs no signed-in
 * account and ends in a toast once its reply is handled.
 */
package com.drateno.mobtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import com.drateno.mobtask.activity.AccountJobsTest;
import com.drateno.mobtask.activity.ChangePwdActivity;
import com.drateno.mobtask.activity.ForgetPwdActivity;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.activity.SignInActivity;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.view.LoadingDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J06 on the activity side (RequestTask): code 309 logs out, an update block prompts an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ServerSignalsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with empty tables and no cached TaskApi, so an earlier test's uid
        // cannot reach this test's requests.
        TestSupport.clearData(app);
    }

    @After
    public void tearDown() {
        // If these were left set, every later test's replies would carry an update block and raise
        // upgrade dialogs.
        System.clearProperty("taskserver.appVersion");
        System.clearProperty("taskserver.minVersion");
    }

    /** Asks for a password reset of an unknown phone: a request that needs no account. */
    private static ForgetPwdActivity askResetOfUnknownPhone() {
        ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.phone_number)).setText(TestSupport.newPhone());
        f.findViewById(R.id.next_step).performClick();
        // The toast marks that the reply was handled. A caller that already has a toast showing
        // must reset ShadowToast first, or this returns at once.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return f;
    }

    @Test
    public void code309LogsOutClearsDataAndReopensSignIn() {
        UserPrefs prefs = new UserPrefs(app);
        prefs.setUid("99999999"); // an account the server does not hold (any more)
        prefs.setPwd("secret123");
        // A contact row under the same uid, so the test can check that the logout empties the
        // database as well as the prefs.
        new ContactDao(app).saveContact(new Participant("99999999", "a", "A", "1", "A", "", "", "", 0, 0));
        ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.password_old)).setText("secret123");
        ((EditText) c.findViewById(R.id.password)).setText("newsecret1");
        ((EditText) c.findViewById(R.id.password_confirm)).setText("newsecret1");
        // The server does not know this uid and answers with code 309. The shared handler then
        // shows the notice alert instead of handing the reply to the screen.
        c.findViewById(R.id.change_password_btn).performClick();
        AlertDialog dialog = AccountJobsTest.waitForAlert();
        assertEquals(app.getString(R.string.title_notice), shadowOf(dialog).getTitle().toString());
        assertNull(ShadowToast.getLatestToast()); // the screen's own handler did not run

        // Confirming the notice is what logs out: the uid becomes "", the contact row is gone, and
        // MainActivity is started with reset_login set to true.
        TestSupport.clickDialog(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs.getUid());
        assertNull(new ContactDao(app).getContactById("99999999"));
        Intent main = shadowOf(c).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("reset_login", false));
        // Opening MainActivity with that intent is enough for it to start SignInActivity straight
        // away.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateKeepsPromptingAndOpensTheDownload() {
        // Setting the minimum version as well as the current one is what makes this update forced;
        // the advised test below sets only the current version.
        System.setProperty("taskserver.appVersion", "9.0");
        System.setProperty("taskserver.minVersion", "9.0");
        ForgetPwdActivity f = askResetOfUnknownPhone();
        assertEquals("No such account.", ShadowToast.getTextOfLatestToast()); // the reply is still handled
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_update), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Version 9.0 is available"));
        // A forced update leaves the advice flag off; only the advised case stores it for later.
        assertFalse(new ConfigPrefs(app).isAdviceUpgrade());

        // The positive button opens the stored update URL with ACTION_VIEW and then puts up a
        // fresh update dialog, so the prompt keeps coming back.
        TestSupport.clickDialog(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new ConfigPrefs(app).getAppUpdateUrl(), view.getDataString());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        // Declining does not free the screen either: a dialog is still showing and no activity was
        // started.
        TestSupport.clickDialog(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void advisedUpdateIsOfferedWhenMainOpensAndClearedByALaterReply() {
        System.setProperty("taskserver.appVersion", "9.0");
        // With only the current version set, the reply merely advises. No dialog appears at once,
        // so the latest is still the wait dialog, while the flag and the version "9.0" are saved
        // in ConfigPrefs.
        askResetOfUnknownPhone();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog); // no update dialog
        assertTrue(new ConfigPrefs(app).isAdviceUpgrade());
        assertEquals("9.0", new ConfigPrefs(app).getAppVersion());

        // The saved advice becomes the notice_upgrade dialog when MainActivity opens, and its
        // positive button opens the same update URL.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.notice_upgrade), shadowOf(dialog).getTitle().toString());
        TestSupport.clickDialog(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new ConfigPrefs(app).getAppUpdateUrl(), view.getDataString());

        // With the property cleared, the next reply has no update block, and handling it turns the
        // advice flag off. ShadowToast.reset makes askResetOfUnknownPhone wait for this reply's
        // toast rather than return on the earlier one.
        System.clearProperty("taskserver.appVersion");
        ShadowToast.reset();
        askResetOfUnknownPhone();
        assertFalse(new ConfigPrefs(app).isAdviceUpgrade());
    }
}
