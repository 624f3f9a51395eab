/*
 * Robolectric tests for the contacts and profile flows, run against the server reached through
 * TestSupport. Each test starts from cleared data with "Ann" signed in. Tests register or invite
 * other numbers with TestSupport.post, then drive the phone-book picker, the typed-number screen,
 * the SMS invite screen, the contact detail page, the friend list, the executor picker and the
 * profile screen. Helpers store contacts through ContactDao and fake the contacts provider with a
 * RoboCursor. TestSupport.waitFor polls for work finished off the main thread. Outcomes are
 * checked in the local store, UserPrefs, toasts, started intents and the server's own contact_list
 * reply.
 */
package com.drateno.mobtask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.ContactUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsProfileTest {
    /**
     * The Robolectric application, shared by every DAO, prefs object and intent built below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the signed-in user from TestSupport.signedIn. It is the sender of every server post
     * here and the id of the own contact built by me().
     */
    private String uid;

    @Before
    public void signIn() throws Exception {
        // Local data is cleared before signing in, so each test starts empty apart from what the
        // sign-in writes.
        TestSupport.clearData(app);
        uid = TestSupport.signedIn(app, "Ann");
    }

    /** A contact stored as the contacts tab stores a contact_list entry. */
    private Participant contact(String id, String account, String name, String mobile, String note, int type) {
        // The pinyin of the name and of the note is computed with ContactUtils, as the app
        // computes it. The contact is saved before it is returned, so screens opened afterwards
        // find it in the store.
        Participant p = new Participant(id, account, name, mobile, ContactUtils.toPinyin(name), "", note,
                ContactUtils.toPinyin(note), type, 0);
        new ContactDao(app).saveContact(p);
        return p;
    }

    private Participant me() {
        // The own entry uses the signed-in account both as account and as mobile, with uid as id
        // and type 0.
        String phone = new UserPrefs(app).getAccount();
        return contact(uid, phone, "Ann", phone, "", 0);
    }

    /**
     * The contact is handed to the detail page in the "contact_detail" extra.
     */
    private ContactsDetailActivity page(Participant contact) {
        return Robolectric.buildActivity(ContactsDetailActivity.class,
                new Intent(app, ContactsDetailActivity.class).putExtra("contact_detail", contact)).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checkedPhoneBookContactsAreInvitedAndTheUnregisteredGetAnSms() throws Exception {
        // register yields the new user's id at index 0 and phone number at index 1, as the uses
        // below show.
        String[] bob = TestSupport.register("Bob", "secret123");
        String zed = TestSupport.newPhone();
        // Rows are contact id, number and display name. Bob is registered, Zed has a fresh
        // unregistered number, and Amy's number is written with spaces.
        phoneBook(new Object[][] {{1, bob[1], "Bob"}, {2, zed, "Zed"}, {3, "139 0000 0000", "Amy"}});
        LocalContactActivity local = Robolectric.buildActivity(LocalContactActivity.class).setup().get();
        assertEquals(3, local.contactListView.getAdapter().getCount());
        // The existing comment covers this click. The waitFor below passes at once; it only gives
        // pending work its turn before the check.
        local.findViewById(R.id.layout_right).performClick(); // none checked: nothing is sent
        TestSupport.waitFor(() -> true);
        assertEquals(null, shadowOf(local).peekNextStartedActivityForResult());

        // Indices are adapter positions. Amy sits at position 0, so positions 1 and 2 are Bob and
        // Zed.
        check(local, 1, 2); // Bob and Zed; Amy stays unchecked
        local.findViewById(R.id.layout_right).performClick();
        // The SMS screen is started for a result only after the server has replied, so the test
        // polls for it. By then Bob has been stored as a contact under his id.
        TestSupport.waitFor(() -> shadowOf(local).peekNextStartedActivityForResult() != null);
        assertEquals("Bob", new ContactDao(app).getContactById(bob[0]).name);

        Intent invite = shadowOf(local).getNextStartedActivityForResult().intent;
        InviteFriendActivity sms = Robolectric.buildActivity(InviteFriendActivity.class, invite).setup().get();
        // Of the two checked numbers, only Zed, who is unregistered, is handed on to the SMS
        // screen.
        assertEquals(1, sms.contactList.getAdapter().getCount());
        View row = sms.contactList.getAdapter().getView(0, null, sms.contactList);
        // Unchecking the only row disables the invite button. Checking it again enables the button
        // for the click that follows.
        row.findViewById(R.id.check_icon).performClick();
        assertFalse(sms.findViewById(R.id.invite_btn).isEnabled());
        row.findViewById(R.id.check_icon).performClick();
        sms.findViewById(R.id.invite_btn).performClick();
        Intent composer = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto://" + zed + ";", composer.getAction() + " " + composer.getDataString());
        assertTrue(composer.getStringExtra("sms_body").startsWith("Ann invites you"));
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        // Delivering the SMS screen's OK result back to the picker makes the picker finish.
        shadowOf(local).receiveResult(invite, Activity.RESULT_OK, null);
        assertTrue(local.isFinishing());

        // Only registered numbers checked: no SMS step.
        phoneBook(new Object[][] {{1, bob[1], "Bob"}, {2, zed, "Zed"}});
        LocalContactActivity again = Robolectric.buildActivity(LocalContactActivity.class).setup().get();
        // Position 0 is Bob in this two-row list, so no unregistered number is checked. The picker
        // finishes by itself and shows the done toast.
        check(again, 0);
        again.findViewById(R.id.layout_right).performClick();
        TestSupport.waitFor(again::isFinishing);
        assertEquals(app.getString(R.string.msg_local_contact_done), toast());
    }

    @Test
    public void aBlankPhoneBookNameIsListedAndGoesOnToTheSmsScreen() throws Exception {
        // A display name of a single space still gives a row, and checking it hands one invitee
        // on.
        phoneBook(new Object[][] {{1, TestSupport.newPhone(), " "}});
        LocalContactActivity local = Robolectric.buildActivity(LocalContactActivity.class).setup().get();
        check(local, 0);
        local.findViewById(R.id.layout_right).performClick();
        TestSupport.waitFor(() -> shadowOf(local).peekNextStartedActivityForResult() != null);
        InviteFriendActivity sms = Robolectric.buildActivity(InviteFriendActivity.class,
                shadowOf(local).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(1, sms.contactList.getAdapter().getCount());
    }

    @Test
    public void theLastLetterOfTheSmsScreensBladeScrollsToItsSection() {
        // Four invitees under A, B, C and Z. The name also goes in the pinyin slot that the letter
        // sections are built from.
        ArrayList<Participant> list = new ArrayList<>();
        for (String name : new String[] {"Amy", "Bea", "Cal", "Zed"}) {
            list.add(new Participant("", "", name, TestSupport.newPhone(), name, "", "", "", 0, 0));
        }
        InviteFriendActivity sms = Robolectric.buildActivity(InviteFriendActivity.class,
                new Intent(app, InviteFriendActivity.class).putExtra("invitelist_key", list)).setup().get();
        View blade = sms.findViewById(R.id.invitefriend_blade);
        long t = SystemClock.uptimeMillis();
        // The touch lands at 25.5/26 of the blade's height. If the blade is split into 26 equal
        // letter bands, that is inside band 25, the last, Z. Zed's row is position 3.
        blade.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 25.5f / 26 * blade.getHeight(), 0));
        TestSupport.waitFor(() -> true);
        assertEquals(3, sms.contactList.getSelectedItemPosition());
    }

    /** The phone book rows (contact id, number, name) as the contacts provider answers the app's query. */
    private void phoneBook(Object[][] rows) {
        // The resolver answers queries on the phone-data URI with this cursor. Its columns are
        // contact_id, data1 (the number) and display_name.
        RoboCursor book = new RoboCursor();
        book.setColumnNames(Arrays.asList("contact_id", "data1", "display_name"));
        book.setResults(rows);
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, book);
    }

    private static void check(LocalContactActivity local, int... rows) {
        for (int i : rows) {
            // For each position, a fresh row view is inflated and its check icon clicked, which
            // toggles that position's check.
            local.contactListView.getAdapter().getView(i, null, local.contactListView).findViewById(R.id.check_icon).performClick();
        }
    }

    @Test
    public void aTypedNumberIsCheckedThenInvited() throws Exception {
        String[] bob = TestSupport.register("Bob", "secret123");
        LocalContactActivity local = Robolectric.buildActivity(LocalContactActivity.class).setup().get();
        // btnInvite starts the typed-number screen for a result. That intent is used to build the
        // screen.
        local.findViewById(R.id.btnInvite).performClick();
        InputNumActivity input = Robolectric.buildActivity(InputNumActivity.class,
                shadowOf(local).getNextStartedActivityForResult().intent).setup().get();
        View done = input.findViewById(R.id.done_save);

        // "1390000000" has only ten digits, so it is refused with the phone-error toast.
        input.phoneEdit.setText("1390000000");
        input.noteEdit.setText("Hi");
        done.performClick();
        assertEquals(app.getString(R.string.profile_phone_error), toast());
        // A valid number with an empty note gets the empty-words toast.
        input.phoneEdit.setText(bob[1]);
        input.noteEdit.setText("");
        done.performClick();
        assertEquals(app.getString(R.string.tip_invite_words_empty), toast());

        // A registered number becomes a friend at once; an unknown one goes on to the SMS screen.
        input.noteEdit.setText("Bobby");
        done.performClick();
        // The screen finishes once the server has answered. The typed note becomes Bob's stored
        // display name.
        TestSupport.waitFor(input::isFinishing);
        assertEquals(app.getString(R.string.invitefriend_bothfriend), toast());
        assertEquals("Bobby", new ContactDao(app).getContactById(bob[0]).displayName);

        // A second instance with no intent, used for a number that has no account.
        input = Robolectric.buildActivity(InputNumActivity.class).setup().get();
        String zed = TestSupport.newPhone();
        input.phoneEdit.setText(zed);
        input.noteEdit.setText("Zed");
        input.findViewById(R.id.done_save).performClick();
        // An effectively final copy for the lambda, because input was reassigned above.
        InputNumActivity waiting = input;
        TestSupport.waitFor(waiting::isFinishing);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), next.getComponent().getClassName());
        // The unknown number reaches the SMS screen as the mobile of the first Participant in the
        // "invitelist_key" list.
        assertEquals(zed, ((Participant) ((java.util.List) next.getSerializableExtra("invitelist_key")).get(0)).mobile);
    }

    @Test
    public void aFriendsRemarkIsEditedTheFriendCalledAndRemoved() throws Exception {
        String[] bob = TestSupport.register("Bob", "secret123");
        // Bob's number is invited on the server first, so the later contact_list and removal calls
        // see him among Ann's contacts.
        TestSupport.post("invite_mobile", uid, "mobiles=[{\"mobile\":\"" + bob[1] + "\",\"note\":\"\"}]");
        me();
        ContactsDetailActivity page = page(contact(bob[0], bob[1], "Bob", bob[1], "", 0));
        EditText name = (EditText) page.findViewById(R.id.qmsr_quote_nickname);
        TextView edit = (TextView) page.findViewById(R.id.qmsr_quote_update_tv);
        // On someone else's page, the nickname field holds Bob's name, the phone label holds his
        // number, and the password row is hidden.
        assertEquals("Bob " + bob[1], name.getText() + " " + ((TextView) page.findViewById(R.id.qmsr_add_contact_phone_tv)).getText());
        assertEquals(View.GONE, page.findViewById(R.id.change_pwd_layout).getVisibility());

        // The edit label toggles. The first click starts editing and the second saves, so the
        // empty name is refused on the second click.
        edit.performClick();
        name.setText("");
        edit.performClick();
        assertEquals(app.getString(R.string.empty_nickname), toast());
        // Edit and save again, this time with a new name.
        edit.performClick();
        name.setText("Bobby");
        edit.performClick();
        TestSupport.waitFor(() -> "Bobby".equals(new ContactDao(app).getContactById(bob[0]).displayName));
        // The remark reaches the server as person_note of Bob's entry. It is second in
        // contact_list, after Ann's own entry.
        assertEquals("Bobby", TestSupport.post("contact_list", uid, "").getJSONObject("data")
                .getJSONArray("contact_list").getJSONObject(1).getString("person_note"));

        // Confirming the dialog behind contact_remove_layout places a call to Bob's number; it
        // does not remove him.
        page.findViewById(R.id.contact_remove_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + bob[1], call.getAction() + " " + call.getData());

        // bt_remove does the removal. Afterwards only Ann's own contact is left in the store.
        page.findViewById(R.id.bt_remove).performClick();
        TestSupport.waitFor(page::isFinishing);
        assertEquals(app.getString(R.string.contact_remove_success), toast());
        assertEquals(1, new ContactDao(app).loadAllContacts().size());
    }

    @Test
    public void anInviteeIsRemovedAndOnesOwnNicknameEdited() throws Exception {
        String zed = TestSupport.newPhone();
        // Zed is only invited, so his page is built from a type-1 contact with no id. The edit
        // label shows the friend-user text.
        TestSupport.post("invite_mobile", uid, "mobiles=[{\"mobile\":\"" + zed + "\",\"note\":\"Zed\"}]");
        Participant me = me();
        ContactsDetailActivity page = page(contact("", "", "", zed, "Zed", 1));
        assertEquals(app.getString(R.string.contacts_from_frienduser),
                ((TextView) page.findViewById(R.id.qmsr_quote_update_tv)).getText().toString());
        // Withdrawn elsewhere first: the server refuses and the page stays with its message.
        TestSupport.post("delete_inviter", uid, "mobile=" + zed);
        // The invitation was withdrawn beforehand, so the server's message is shown as the only
        // toast and the page stays open.
        page.findViewById(R.id.bt_remove).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("No invitation to this mobile number.", toast());
        assertFalse(page.isFinishing());
        // After re-inviting, the second removal succeeds. Ann is the only contact left locally and
        // Zed is gone from the server's list.
        TestSupport.post("invite_mobile", uid, "mobiles=[{\"mobile\":\"" + zed + "\",\"note\":\"Zed\"}]");
        page.findViewById(R.id.bt_remove).performClick();
        TestSupport.waitFor(page::isFinishing);
        assertEquals(1, new ContactDao(app).loadAllContacts().size());
        assertFalse(TestSupport.post("contact_list", uid, "").toString().contains(zed));

        // On the own page, removal is hidden and the password row is shown.
        page = page(me);
        assertEquals(View.GONE, page.findViewById(R.id.bt_remove).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.change_pwd_layout).getVisibility());
        // Edit and then save renames the user. UserPrefs, the stored own contact and the first
        // contact_list entry on the server all take "Annie".
        page.findViewById(R.id.qmsr_quote_update_tv).performClick();
        ((EditText) page.findViewById(R.id.qmsr_quote_nickname)).setText("Annie");
        page.findViewById(R.id.qmsr_quote_update_tv).performClick();
        TestSupport.waitFor(() -> "Annie".equals(new UserPrefs(app).getName()));
        assertEquals("Annie", new ContactDao(app).getContactById(uid).name);
        assertEquals("Annie", TestSupport.post("contact_list", uid, "").getJSONObject("data")
                .getJSONArray("contact_list").getJSONObject(0).getString("name"));
    }

    /** The friend list shows the stored contacts, then the server's, among them an invitee without a name. */
    @Test
    public void theFriendListTakesTheServersContactsAndItsButtonClearsTheChecks() throws Exception {
        String[] bob = TestSupport.register("Bob", "secret123");
        // Two invitations: Bob, who is registered, and a fresh number with no account, which is
        // listed without a name.
        TestSupport.post("invite_mobile", uid, "mobiles=[{\"mobile\":\"" + bob[1] + "\"},{\"mobile\":\"" + TestSupport.newPhone() + "\"}]");
        me();
        FriendContactsActivity friends = Robolectric.buildActivity(FriendContactsActivity.class).setup().get();
        // The store holds Ann, Bob and the nameless invitee once the server's list has been saved.
        TestSupport.waitFor(() -> new ContactDao(app).loadAllContacts().size() == 3);
        assertEquals(3, friends.contactList.getAdapter().getCount());

        // Checking row 1 enables the button. Clicking it clears every check and disables it again.
        friends.contactList.getAdapter().getView(1, null, friends.contactList).findViewById(R.id.check_view).performClick();
        View button = friends.findViewById(R.id.invitefriend_btn);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(0, friends.adapter.getCheckedContacts().size());
        assertFalse(button.isEnabled());
    }

    /** A contact list with a non-numeric isDel is dropped whole, and the store stays usable. */
    @Test
    public void theFriendListAndTheExecutorPickerDropAReplyWithABadEntry() throws Exception {
        me();
        FriendContactsActivity friends = Robolectric.buildActivity(FriendContactsActivity.class).setup().get();
        PickupContactActivity picker = Robolectric.buildActivity(PickupContactActivity.class,
                new Intent(app, PickupContactActivity.class).putExtra("task_id", "1")).setup().get();
        // The screens' own startup requests are allowed to finish, so the replies handed in below
        // are the last ones handled.
        TestSupport.waitForRequests();
        // The entry's isDel is an empty string, which does not parse as a number.
        String bad = "{\"code\":\"200\",\"data\":{\"contact_list\":[{\"uid\":\"7\",\"isDel\":\"\"}]}}";
        // A reply with no data comes first. Neither it nor the bad list adds anything to the
        // store.
        friends.onTaskMessage(ApiEndpoint.GET_CONTACTS, "{\"msg\":\"busy\"}");
        friends.onTaskMessage(ApiEndpoint.GET_CONTACTS, bad);
        // The database must not be left inside a transaction after the failed parse. The same is
        // checked again after the picker's handling.
        assertFalse(new ContactDao(app).getDatabase().inTransaction());
        picker.onTaskMessage(ApiEndpoint.GET_CONTACTS, bad);
        assertFalse(new ContactDao(app).getDatabase().inTransaction());
        // Ann's own contact is still the only one stored.
        assertEquals(1, new ContactDao(app).loadAllContacts().size());
    }

    private static void writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x40 JPEG, real image data for the upload path to decode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The own avatar as the stand-in lists it. */
    private String serverAvatar() throws Exception {
        // Ann's entry comes first in the server's contact_list.
        JSONObject me = TestSupport.post("contact_list", uid, "").getJSONObject("data")
                .getJSONArray("contact_list").getJSONObject(0);
        return me.getString("avatar");
    }

    /** Under the start's graphics mode, where the photo is really decoded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAvatarIsTakenByCameraOnTheOwnContactPageAndUploaded() throws Exception {
        // Registers MediaScan under the "media" authority, which the camera intent with a file
        // output calls.
        Robolectric.setupContentProvider(MediaScan.class, "media");
        ContactsDetailActivity page = page(me());
        // The avatar opens a chooser dialog whose item 0 is the camera.
        page.findViewById(R.id.qmsr_quote_avata_iv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The test acts as the camera: it writes the photo to the page's temporary file before
        // delivering the OK result.
        writeJpeg(page.tempPhotoFile);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload ends with the URL saved in UserPrefs. That URL must match the server's, and
        // the temporary photo must be deleted.
        TestSupport.waitFor(() -> !new UserPrefs(app).getAvatarUrl().isEmpty());
        assertEquals(new UserPrefs(app).getAvatarUrl(), serverAvatar());
        assertFalse(page.tempPhotoFile.exists());
        shown(page.avatarView);
    }

    @Test
    public void theAvatarIsPickedFromTheGalleryOnTheProfileScreenAndAnEmptyPickFails() throws Exception {
        UserinfoActivity profile = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        // The profile shows the signed-in name.
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.user_account_name_text)).getText().toString());

        profile.findViewById(R.id.profile_avatar_view).performClick();
        // Item 1 of the chooser is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // An empty avatar file makes the upload fail, with a single failure toast.
        new FileOutputStream(profile.avatarFile).close();
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.upload_failed), toast());

        profile.findViewById(R.id.profile_avatar_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A real JPEG this time. The wait also covers deletion of the picked file.
        writeJpeg(profile.avatarFile);
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, null);
        File picked = profile.avatarFile;
        TestSupport.waitFor(() -> !new UserPrefs(app).getAvatarUrl().isEmpty() && !picked.exists());
        assertEquals(new UserPrefs(app).getAvatarUrl(), serverAvatar());
        shown(profile.avatarImage);
    }

    @Test
    public void theCameraAvatarIsUploadedAfterTheProfileScreenIsRecreatedWhileTheCameraRuns() throws Exception {
        Robolectric.setupContentProvider(MediaScan.class, "media");
        // The controller is kept so the same screen can be recreated while the camera intent is
        // outstanding.
        ActivityController<UserinfoActivity> screen = Robolectric.buildActivity(UserinfoActivity.class).setup();
        screen.get().findViewById(R.id.profile_avatar_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // recreate destroys and rebuilds the activity. The result therefore reaches a new
        // instance, which must still find the photo the first instance asked for.
        UserinfoActivity profile = screen.recreate().get();
        // The photo is written at the path in the camera intent's "output" extra, as a camera
        // would write it.
        writeJpeg(new File(((Uri) camera.getParcelableExtra("output")).getPath()));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> !new UserPrefs(app).getAvatarUrl().isEmpty());
        assertEquals(new UserPrefs(app).getAvatarUrl(), serverAvatar());
    }

    /** Waits for the image loader, whose threads deliver on the test clock, to show an image in the view. */
    private static void shown(ImageView view) throws InterruptedException {
        // Up to 100 rounds of a 50 ms real sleep plus 50 ms of main-looper time, about 5 s, before
        // the assert fails.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(view.getDrawable());
    }

    /** The media provider's file scan, which a camera intent with a file output calls for an app of this target SDK. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The path to scan arrives in arg. It is returned as a file Uri under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining provider operations return empty results and change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
