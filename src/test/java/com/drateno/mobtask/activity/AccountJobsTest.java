/*
 * Exercises the account screens end to end against the test server: sign-in, two-step
 * registration, two-step password reset and password change. Each test types into views and clicks
 * the button a user would, then runs the main looper until the reply is handled. It then checks
 * toasts, alerts, started intents and stored prefs, and also the server's state by posting to it
 * directly. Accounts come from TestSupport.register, so each test uses a phone number no other
 * test has. The helpers below wrap the repeated steps: typing, reading the next started intent,
 * waiting for a toast or a non-wait alert, and moving the simulated clock for countdowns and
 * polling.
 */
package com.drateno.mobtask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.view.LoadingDialog;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J01-J04: sign in, register, reset and change the password, from their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the tables and the cached TaskApi, so queued requests, contacts or a uid from an
        // earlier test are not carried over.
        TestSupport.clearData(app);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void waitForToast(String text) {
        // Compares the latest toast's exact text, so an earlier toast with different text does not
        // end the wait.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for an alert dialog other than the wait dialog (a LoadingDialog is an AlertDialog too). */
    public static AlertDialog waitForAlert() {
        // Both checks are needed because the wait dialog shown on the click stays the latest
        // AlertDialog until the reply's alert replaces it. ServerSignalsTest reuses this helper.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idleFor(int seconds) {
        // Advances the looper's simulated clock, running delayed posts such as countdown ticks and
        // poll retries without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void signInStoresTheUserFetchesContactsReplaysTheQueueAndOpensMain() throws Exception {
        // The account is registered by posting directly, so the app holds no prefs or contact for
        // it until sign-in.
        String[] user = TestSupport.register("Ann", "secret123");
        // A request queued while signed out. Sign-in must replay it; the end of the test checks
        // that the queue is empty and that the server lists the task.
        new TransactionDao(app).addTransaction(
                new SyncRequest("", "Offline task", ApiEndpoint.ADD_TASK.ordinal(), "local-1", ""));
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(a, R.id.user_name_text, user[1]);
        type(a, R.id.password_text, "secret123");
        a.findViewById(R.id.login_button).performClick();
        // The wait dialog is up right after the click, before any reply has arrived.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);

        // Waiting for the screen to finish covers the whole chain. By the time it closes, the user
        // prefs, the own contact row, the push id and the queue replay are all in place, as the
        // checks below show.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        UserPrefs prefs = new UserPrefs(app);
        assertEquals(user[0], prefs.getUid());
        assertEquals("Ann", prefs.getName());
        assertEquals(user[1], prefs.getUserMobile());
        assertNotNull(new ContactDao(app).getContactById(user[0]));
        assertFalse(prefs.getBaiduUid().isEmpty()); // push bind came back through the receiver
        assertEquals(0, new TransactionDao(app).count());
        // The first task in the server's list for this uid carries the name queued offline, so the
        // replay reached the server.
        assertEquals("Offline task", TestSupport.post("task_list", user[0], "offset=0&length=0")
                .getJSONArray("data").getJSONObject(0).getString("task_name"));
    }

    @Test
    public void signInSendsNothingForEmptyFieldsAndShowsTheServerMessageForAWrongPassword() throws Exception {
        String[] user = TestSupport.register("Bob", "secret123");
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(a, R.id.user_name_text, user[1]);
        // With only the phone typed, the click sends nothing and no wait dialog appears.
        a.findViewById(R.id.login_button).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.password_text, "wrong-pass");
        a.findViewById(R.id.login_button).performClick();
        // A wrong password brings the server's own message back in an alert, and no uid is stored.
        assertEquals("Wrong account or password.", shadowOf(waitForAlert()).getMessage().toString());
        assertEquals("", new UserPrefs(app).getUid());
    }

    @Test
    public void registerInTwoStepsWithTheSmsCodeThenSignIn() throws Exception {
        String phone = TestSupport.newPhone();
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(r, R.id.register_phone, phone);
        type(r, R.id.register_nickname, "Cat");
        // The password contains '+' and '&', which would break a form body if sent unencoded. The
        // final login post encodes it with Uri.encode and expects code 200.
        type(r, R.id.register_pwd, "sec+ret&1");
        r.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitFor(r::isFinishing);
        // Step one finishes and hands the phone to step two in the phonenumber_key extra.
        Intent step2Intent = nextStarted(r);
        assertEquals(phone, step2Intent.getStringExtra("phonenumber_key"));

        RegisterActivityStep2 s = Robolectric.buildActivity(RegisterActivityStep2.class, step2Intent).setup().get();
        // Asking to receive the code opens an SMS composer whose body starts with the stored idea
        // code.
        s.findViewById(R.id.receive_2g_code).performClick();
        Intent sms = nextStarted(s);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").startsWith(new UserPrefs(app).getUserIdeaCode()));
        s.onResume(); // back from the SMS composer: the code is polled and filled in
        EditText code = s.findViewById(R.id.register_2g_code);
        // The polled code is filled in asynchronously, so the test waits until the field is
        // non-empty before submitting.
        TestSupport.waitFor(() -> code.getText().length() > 0);
        s.findViewById(R.id.submit2g_btn).performClick();
        TestSupport.waitFor(s::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        String uid = new UserPrefs(app).getUid();
        assertFalse(uid.isEmpty());

        // The prefs are cleared so the final sign-in starts from nothing and must arrive at the
        // same uid that registration stored.
        new UserPrefs(app).clearAll();
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(a, R.id.user_name_text, phone);
        type(a, R.id.password_text, "sec+ret&1");
        a.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(uid, new UserPrefs(app).getUid());
        assertEquals("200", TestSupport.post("login", "", "account=" + phone + "&password=" + Uri.encode("sec+ret&1"))
                .getString("code")); // the server holds the password as typed
    }

    @Test
    public void registerChecksEachFieldTheCodeAndRunsTheCountdownAndPolling() throws Exception {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Fields are checked in the order phone, nickname, password, each failure giving its own
        // toast. The five-character "short" is refused as well, and no wait dialog appears, so
        // none of these clicks reached the server.
        r.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.phone_number_is_requried), ShadowToast.getTextOfLatestToast());
        // The phone of an account that already exists passes the local checks; the server's
        // refusal arrives later as a toast.
        type(r, R.id.register_phone, TestSupport.register("Dan", "secret123")[1]);
        r.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.nick_name_is_requried), ShadowToast.getTextOfLatestToast());
        type(r, R.id.register_nickname, "Eve");
        type(r, R.id.register_pwd, "short");
        r.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.password_is_requried), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(r, R.id.register_pwd, "secret123");
        r.findViewById(R.id.submit_btn).performClick();
        waitForToast("This mobile number is already registered.");

        String phone = TestSupport.newPhone();
        // Step two is opened directly for a phone that was never sent a code.
        RegisterActivityStep2 s = Robolectric.buildActivity(RegisterActivityStep2.class,
                new Intent(app, RegisterActivityStep2.class).putExtra("phonenumber_key", phone)).setup().get();
        TextView countdown = s.findViewById(R.id.countdown_text);
        // The countdown starts at 60 seconds. After one second it reads 59 and the resend button
        // is disabled; after 59 more it shows the request text again and the button is enabled.
        idleFor(1);
        assertEquals(app.getString(R.string.send_code_timeout_text) + "(59)", countdown.getText().toString());
        assertFalse(s.findViewById(R.id.countdown_btn).isEnabled());
        idleFor(59);
        assertEquals(app.getString(R.string.register_request_code_text), countdown.getText().toString());
        assertTrue(s.findViewById(R.id.countdown_btn).isEnabled());

        // An empty code is caught locally with a toast and nothing is sent.
        s.findViewById(R.id.submit2g_btn).performClick();
        assertEquals(app.getString(R.string.captcha_is_requried), ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.receive_2g_code).performClick(); // no code was sent to this phone yet
        s.onResume();
        // The wait dialog shown while polling. The loop below moves the clock one second per round
        // until the polls give up and close it.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        TestSupport.waitFor(() -> { // three polls, 5 s apart, then the wait dialog closes
            idleFor(1);
            return !wait.isShowing();
        });

        // Asking for a new code restarts the countdown; once the button is disabled again the text
        // reads 59.
        s.findViewById(R.id.countdown_btn).performClick();
        TestSupport.waitFor(() -> !s.findViewById(R.id.countdown_btn).isEnabled());
        assertEquals(app.getString(R.string.send_code_timeout_text) + "(59)", countdown.getText().toString());
        // A code in the wrong form still reaches the server here, and its refusal comes back as a
        // toast.
        type(s, R.id.register_2g_code, "000000x");
        s.findViewById(R.id.submit2g_btn).performClick();
        waitForToast("The captcha is wrong.");
    }

    @Test
    public void forgottenPasswordIsResetInTwoStepsWithTheSmsCode() throws Exception {
        String[] user = TestSupport.register("Fay", "secret123");
        ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(f, R.id.phone_number, user[1]);
        f.findViewById(R.id.next_step).performClick();
        TestSupport.waitFor(f::isFinishing);
        // Step two is opened from the intent step one started, which carries the phone.
        ForgetPwdStep2Activity s = Robolectric.buildActivity(ForgetPwdStep2Activity.class, nextStarted(f)).setup().get();
        String code = TestSupport.post("get_captcha_msg", "", "mobile=" + user[1])
                .getJSONObject("data").getString("captcha"); // the SMS the user reads
        type(s, R.id.step2_codeedit, code);
        type(s, R.id.step2_pwd, "newsecret1");
        type(s, R.id.step2_pwdconfirm, "newsecret1");
        s.findViewById(R.id.step2_submitbtn).performClick();
        TestSupport.waitFor(s::isFinishing);
        assertEquals("Your password has been reset.", ShadowToast.getTextOfLatestToast());
        // A direct login with the new password returns code 200, so the reset took effect on the
        // server.
        assertEquals("200", TestSupport.post("login", "", "account=" + user[1] + "&password=newsecret1")
                .getString("code"));
    }

    @Test
    public void forgottenPasswordChecksPhoneCodeAndPasswordsAndCountsDown() throws Exception {
        ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // An empty phone is caught locally, while an unknown phone goes to the server and comes
        // back as "No such account.".
        f.findViewById(R.id.next_step).performClick();
        assertEquals(app.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
        type(f, R.id.phone_number, TestSupport.newPhone());
        f.findViewById(R.id.next_step).performClick();
        waitForToast("No such account.");

        String[] user = TestSupport.register("Gus", "secret123");
        // Requesting the reset directly gives the server a pending code for this phone before step
        // two opens.
        TestSupport.post("user_forget_password", "", "account=" + user[1]);
        ForgetPwdStep2Activity s = Robolectric.buildActivity(ForgetPwdStep2Activity.class,
                new Intent(app, ForgetPwdStep2Activity.class).putExtra("phonenumber_key", user[1])).setup().get();
        TextView hint = s.findViewById(R.id.step2_hintText);
        idleFor(1);
        assertTrue(hint.getText().toString().endsWith("(59)"));
        assertFalse(s.findViewById(R.id.step2_sendbtn).isEnabled());
        idleFor(59);
        assertTrue(s.findViewById(R.id.step2_sendbtn).isEnabled());

        String empty = app.getString(R.string.confirm_pwd_empty_hint);
        // Each row is code, password, confirm and the expected toast. An empty code, empty
        // passwords and a five-character password all give the same hint; only mismatched
        // passwords have their own. The rows run in order on one screen, each retyping all three
        // fields.
        String[][] cases = {{"", "newsecret1", "newsecret1", empty}, {"123456", "", "", empty},
                {"123456", "short", "short", empty}, {"123456", "newsecret1", "newsecret2",
                app.getString(R.string.confirm_different_hint)}};
        for (String[] c : cases) {
            type(s, R.id.step2_codeedit, c[0]);
            type(s, R.id.step2_pwd, c[1]);
            type(s, R.id.step2_pwdconfirm, c[2]);
            s.findViewById(R.id.step2_submitbtn).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After the last row the fields hold 123456, newsecret1 and newsecret2, so only the
        // confirm field needs changing. Then every local check passes, the made-up code reaches
        // the server, and the server refuses it while the screen stays open.
        type(s, R.id.step2_pwdconfirm, "newsecret1");
        s.findViewById(R.id.step2_submitbtn).performClick();
        waitForToast("The captcha is wrong.");
        assertFalse(s.isFinishing());

        // Resending restarts the countdown, so the hint ends in 59 again.
        s.findViewById(R.id.step2_sendbtn).performClick();
        TestSupport.waitFor(() -> !s.findViewById(R.id.step2_sendbtn).isEnabled());
        assertTrue(hint.getText().toString().endsWith("(59)"));
    }

    /** A new account stored as sign-in leaves it, with its own contact row; returns {uid, mobile}. */
    private String[] signedInWithOwnContact(String nick) throws Exception {
        String uid = TestSupport.signedIn(app, nick);
        String mobile = new UserPrefs(app).getUserMobile();
        // Adds the user's own contact row next to the prefs that TestSupport.signedIn writes.
        new ContactDao(app).saveContact(new Participant(uid, mobile, nick, mobile, nick, "", "", "", 0, 0));
        return new String[] {uid, mobile};
    }

    @Test
    public void changePasswordFromTheOwnContactPage() throws Exception {
        String[] me = signedInWithOwnContact("Hal");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Avatar, own detail page, change-password row: each screen is built from the intent the
        // previous one started.
        main.findViewById(R.id.img_avatar).performClick();
        ContactsDetailActivity detail = Robolectric.buildActivity(ContactsDetailActivity.class,
                nextStarted(main)).setup().get();
        detail.findViewById(R.id.change_pwd_layout).performClick();
        ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class, nextStarted(detail)).setup().get();
        type(c, R.id.password_old, "secret123");
        type(c, R.id.password, "newsecret1");
        type(c, R.id.password_confirm, "newsecret1");
        c.findViewById(R.id.change_password_btn).performClick();
        TestSupport.waitFor(c::isFinishing);
        assertEquals(app.getString(R.string.change_pwd_success), ShadowToast.getTextOfLatestToast());
        // The stored password follows the change as well as the server.
        assertEquals("newsecret1", new UserPrefs(app).getPwd());
        assertEquals("200", TestSupport.post("login", "", "account=" + me[1] + "&password=newsecret1")
                .getString("code"));
    }

    @Test
    public void changePasswordChecksItsFieldsAndShowsTheServerRefusal() throws Exception {
        // Before anyone signs in, the edit-password button only shows a sign-in prompt. That
        // prompt is then the latest dialog, which the check after the cases relies on.
        UserinfoActivity info = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        info.findViewById(R.id.profile_edit_pwd_button).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sign_in_prompt_msg), shadowOf(prompt).getMessage().toString());

        String[] me = signedInWithOwnContact("Ida");
        info = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        info.findViewById(R.id.profile_edit_pwd_button).performClick();
        ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class, nextStarted(info)).setup().get();
        // The rows cover an empty old password, a wrong old password, a mismatched confirmation
        // and a five-character new password. The wrong old password is caught against the stored
        // one without a request, since the prompt is still the latest dialog after all rows.
        String[][] cases = {{"", "newsecret1", "newsecret1", app.getString(R.string.input_error)},
                {"wrong-old", "newsecret1", "newsecret1", app.getString(R.string.old_pwd_error)},
                {"secret123", "newsecret1", "newsecret2", app.getString(R.string.pwd_confirm_error)},
                {"secret123", "short", "short", app.getString(R.string.pwd_no_less_eight)}};
        for (String[] k : cases) {
            type(c, R.id.password_old, k[0]);
            type(c, R.id.password, k[1]);
            type(c, R.id.password_confirm, k[2]);
            c.findViewById(R.id.change_password_btn).performClick();
            assertEquals(k[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(prompt, ShadowDialog.getLatestDialog()); // nothing was sent

        // the password was changed on another phone: the server refuses the stored old one
        TestSupport.post("change_password", me[0], "old_password=secret123&new_password=otherpass1");
        type(c, R.id.password_old, "secret123");
        type(c, R.id.password, "newsecret1");
        type(c, R.id.password_confirm, "newsecret1");
        c.findViewById(R.id.change_password_btn).performClick();
        // First wait until a dialog other than the prompt appears, which is the wait dialog.
        // waitForAlert then waits past that to the reply's alert.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        assertEquals("The old password is wrong.", shadowOf(waitForAlert()).getMessage().toString());
        // The refusal leaves the stored password as it was.
        assertEquals("secret123", new UserPrefs(app).getPwd());
    }
}
