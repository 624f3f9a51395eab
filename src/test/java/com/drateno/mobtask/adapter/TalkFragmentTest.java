/*
 * Robolectric tests that drive the chat tab of the task screen against a running server reached
 * through TestSupport. Each test seeds the server with comments, opens TaskDetailActivity on a
 * shared task and switches to the talk tab. It then checks the TalkFragment's message list, rows
 * built by its adapter, and the comments the server holds. setUp mounts external storage and
 * registers the in-memory media provider, whose album is the `stored` list, under the "media"
 * authority. It also signs in one user, makes a second user a joiner of a new task, and writes
 * that task into TaskDao so the screen can open it. openTalk keeps the controller in `screen`,
 * which later tests use to recreate, pause or destroy the activity.
 */
package com.drateno.mobtask.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.activity.ContactsDetailActivity;
import com.drateno.mobtask.activity.TalkCheckPhoto;
import com.drateno.mobtask.activity.TalkCheckPhotoDetail;
import com.drateno.mobtask.activity.TalkDetailActivity;
import com.drateno.mobtask.activity.TaskDetailActivity;
import com.drateno.mobtask.activity.UserinfoActivity;
import com.drateno.mobtask.api.request.FileUploader;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.TalkDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.service.MobTaskService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The talk tab of a task (J26 to J30), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TalkFragmentTest {
    /**
     * Base address for uploadAs, which appends the add_comment path and client fields to it. The
     * camera test also expects uploaded image addresses to start with it.
     */
    private static final String SERVER = "https://www.taskservice.example/taskweb/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * uid is the signed-in user, other is the second user who writes comments, and taskId is the
     * task both belong to; setUp sets all three afresh before each test.
     */
    private String uid, other, taskId;
    /** The task screen that openTalk opened. */
    private ActivityController<TaskDetailActivity> screen;
    /** The photos in the device's media store. */
    private final List<File> stored = new ArrayList<>();

    /** The device's media store: lists the album and scans the files that the camera is to write. */
    private final ContentProvider media = new ContentProvider() {
        public boolean onCreate() {
            return true;
        }

        // Ignores projection, selection and sort and returns a single DATA column with one row per
        // file in `stored`, in insertion order. An empty `stored` gives an empty cursor, so the
        // album shows nothing.
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (File f : stored) {
                c.addRow(new Object[] {f.getAbsolutePath()});
            }
            return c;
        }

        // Ignores the method name and extras and treats arg as a file path, answering with a file
        // Uri for it under EXTRA_STREAM.
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        // The remaining operations return null or zero, so nothing can be written into this album.
        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Each test starts by clearing the app's data, so stored messages, prefs and files from an
        // earlier test cannot show up.
        TestSupport.clearData(app);
        // Storage counts as mounted here; the camera test later switches it to MEDIA_REMOVED to
        // open the album screen without storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // attachInfo gives the provider its "media" authority before registration; registering
        // under the same authority routes content-resolver calls for that authority, which
        // MediaStore uses, to this object.
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("media", media);
        uid = TestSupport.signedIn(app, "Me");
        // register returns an array whose first element is the new user's id; only that id is
        // needed here.
        other = TestSupport.register("Bob", "secret123")[0];
        // The task is created by the signed-in user with expiry_time 0, and the reply's
        // data.task_id becomes taskId for every helper below.
        taskId = TestSupport.post("add_task", uid, "task_name=Chat&expiry_time=0").getJSONObject("data").getString("task_id");
        // Adds the second user as a joiner, so comment() can post into the task as that user.
        TestSupport.post("add_task_joiner", uid, "task_id=" + taskId + "&join_id=" + other);
        // The task as the task list stored it.
        new TaskDao(app).insertTask(taskId, "Chat", 0, "0", 0, "", uid, uid, "0", 0, "0", "2", 0, "0", "0");
    }

    /**
     * Posts a text comment as the second user. The note goes into the form body as it is, so notes
     * passed here contain no '&' or '='.
     */
    private void comment(String note) throws Exception {
        TestSupport.post("add_comment", other, "task_id=" + taskId + "&comment_note=" + note);
    }

    /** The task's comments on the stand-in, newest first. */
    private JSONArray serverComments() {
        // Reads the first 50 comments; time is set 60000 ms, one minute, ahead of now so it lies
        // past any comment the test has just posted.
        try {
            return TestSupport.post("task_comment_list", other, "task_id=" + taskId + "&offset=0&length=50&time="
                    + (System.currentTimeMillis() + 60000)).getJSONObject("data").getJSONArray("comments");
        } catch (Exception e) {
            // Checked failures become AssertionError, so callers such as the waitFor lambdas need
            // not declare them.
            throw new AssertionError(e);
        }
    }

    /** Uploads a picture into the chat as the given user's phone would. */
    private void uploadAs(String user, File file) {
        // Posts the file as an image comment by the given user id, so a test can place pictures
        // from either side of the chat. The picture goes up under the name x.jpg.
        FileUploader.uploadImage(SERVER + "add_comment?version=1.0&ot=android&language=ch&device_id=test&uid=" + user
                + "&task_id=" + taskId + "&image_name=x.jpg", file);
    }

    /**
     * Writes a real 8x8 ARGB bitmap compressed as JPEG at quality 90, so image decoders can read
     * it. The directory is created first because FileOutputStream fails when the parent is
     * missing.
     */
    private static File picture(File dir, String name) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the task as the task list does, switches to the talk tab and waits for the first page of n. */
    private TaskDetailActivity openTalk(int n) {
        // The intent carries only main_task_id, as the task list sends it; the controller is kept
        // in `screen` for tests that recreate or pause the screen.
        screen = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(app, TaskDetailActivity.class).putExtra("main_task_id", taskId));
        TaskDetailActivity activity = screen.setup().get();
        // The tab button tagged radio_button1 switches the pager to the chat page.
        activity.findViewById(R.id.rg_group).findViewWithTag("radio_button1").performClick();
        TalkFragment talk = talk(activity);
        TestSupport.waitForRequests(); // the stored list may already hold n before the page replaces it
        // Waits until the fragment's list holds exactly n messages. For example, n is 20 when the
        // server has 21 comments, because only the first page arrives.
        TestSupport.waitFor(() -> talk.messages.size() == n);
        // Runs 300 ms of main-looper work, so rows reflect the loaded page before a test reads
        // them.
        frame();
        return activity;
    }

    private static TalkFragment talk(TaskDetailActivity activity) {
        // The talk tab is found by type among the activity's fragments; with none present the test
        // fails here.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TalkFragment) {
                return (TalkFragment) f;
            }
        }
        throw new AssertionError("no talk tab");
    }

    private static UserProfile message(TalkFragment talk, int i) {
        // Messages are read as UserProfile, the type the tests insert and compare against.
        return (UserProfile) talk.messages.get(i);
    }

    private static View row(TalkFragment talk, int i) {
        // Builds a fresh row with no convertView on every call, so it shows the message's current
        // state and has the adapter's listeners attached.
        return talk.adapter.getView(i, null, talk.commentList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void frame() {
        // Advances the paused main looper by 300 ms, running posted tasks and animation steps that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Scrolls the chat to its top, then a finger drags it down by 300 px and lets go. */
    private static void pull(TalkFragment talk) {
        // Jumps the list to its first item, then lets a frame lay it out before the gesture
        // starts.
        talk.commentList.setSelection(0);
        frame();
        // Events are stamped from the current uptime: down at y 80, then moves to y 100, 200 and
        // 400, one millisecond apart, all at x 50.
        long t = SystemClock.uptimeMillis();
        float[] ys = {80, 100, 200, 400};
        for (int i = 0; i < ys.length; i++) {
            talk.pullRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        // Releasing at y 400, nine milliseconds after the down, ends the gesture where the last
        // move left it.
        talk.pullRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** Takes a picture with the camera from the talk tab's tool panel; returns the camera's file. */
    private static File takePicture(TaskDetailActivity activity) throws Exception {
        // choose_camere is the tool panel's camera button. It starts a capture intent whose
        // "output" extra, the MediaStore.EXTRA_OUTPUT key, names the file to write.
        activity.findViewById(R.id.choose_camere).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        File shot = new File(((Uri) capture.getParcelableExtra("output")).getPath());
        // Writes a real JPEG where the camera app would, before the result is delivered.
        picture(shot.getParentFile(), shot.getName());
        // Delivers result code -1, which is Activity.RESULT_OK, with no data, as a camera that
        // wrote to the output Uri does. The returned path lets callers check whether the app moved
        // the file.
        shadowOf(activity).receiveResult(capture, -1, null);
        return shot;
    }

    /** Sets the stand-in out of reach (no route to it) while body runs. */
    private static void unreachable(Runnable body) {
        // These JVM-wide properties send every new Java socket through a SOCKS proxy on the local
        // machine, so connections made while body runs fail.
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", "9");
        try {
            body.run();
        } finally {
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
        }
    }

    @Test
    public void chatPagesOlderCommentsOnAPullAndShowsPushedOnes() throws Exception {
        // Posts m1 to m21, one more than the first page holds.
        for (int i = 1; i <= 21; i++) {
            comment("m" + i);
        }
        TaskDetailActivity activity = openTalk(20);
        TalkFragment talk = talk(activity);
        // The first page holds the 20 newest comments, m2 to m21, shown oldest first, so m2 sits
        // at index 0.
        assertEquals("m2", message(talk, 0).getContent());

        // A pull at the top fetches the older page: the single remaining comment m1 is inserted at
        // index 0, bringing the count to 21.
        pull(talk);
        TestSupport.waitFor(() -> talk.messages.size() == 21);
        assertEquals("m1", message(talk, 0).getContent());

        // A type-3 push as the service receives it: a unique comment_id, the current time, the
        // second user as sender, and this task's id.
        String push = "{\"type\":\"3\",\"comment_id\":\"live" + taskId + "\",\"comment_note\":\"Live\",\"comment_time\":\""
                + System.currentTimeMillis() + "\",\"user_id\":\"" + other + "\",\"task_id\":\"" + taskId + "\"}";
        // Starting MobTaskService with the handle_talk_msg action and the JSON under talk_msg
        // delivers the push without a network connection.
        Robolectric.buildService(MobTaskService.class, new Intent(app, MobTaskService.class)
                .setAction("handle_talk_msg").putExtra("talk_msg", push)).create().startCommand(0, 1);
        frame();
        // After a frame the pushed comment appears as row 21, directly after the 21 loaded ones,
        // in the other user's content view.
        assertEquals("Live", text(row(talk, 21), R.id.other_to_mesage_content));
    }

    @Test
    public void firstPageReplacesStoredCommentsAndAPullWithNoMoreOnlyHidesTheIndicator() throws Exception {
        // A stored message that the server does not have, with time "1" so it would sort first if
        // it survived.
        UserProfile stale = new UserProfile();
        stale.setTaskId(taskId);
        stale.setContent("gone");
        stale.setUserId(other);
        stale.setMessageId("stale");
        stale.setTime("1");
        new TalkDao(app).insertMessage(stale);
        comment("Hi");
        // A picture comment from the second user follows "Hi", giving a first page of two items.
        uploadAs(other, picture(app.getCacheDir(), "bob.jpg"));
        TaskDetailActivity activity = openTalk(2);
        TalkFragment talk = talk(activity);
        assertEquals("Hi", message(talk, 0).getContent());
        // Row 1 is the second user's picture, so the incoming image view is shown.
        assertEquals(View.VISIBLE, row(talk, 1).findViewById(R.id.other_to_message_image).getVisibility());
        // Two comments fill less than a page, so hasMore is false and the stale stored message is
        // gone from the list.
        assertFalse(talk.hasMore);

        pull(talk);
        View arrow = activity.findViewById(R.id.loadingImage);
        // The pull starts the loading arrow's animation even though there is nothing more to load.
        assertTrue(arrow.getAnimation() != null);
        frame();
        // One frame later the animation is cleared and no message was added.
        assertNull(arrow.getAnimation());
        assertEquals(2, talk.messages.size());
    }

    @Test
    public void sendsATextWithAnEmoji() throws Exception {
        comment("Hi");
        TaskDetailActivity activity = openTalk(1);
        TalkFragment talk = talk(activity);
        // Once the input has text the send button replaces the voice button; the same voice button
        // opens the tool panel when the input is empty.
        talk.commentInput.setText("Hello ");
        assertEquals(View.VISIBLE, talk.sendTextView.getVisibility());
        assertEquals(View.GONE, talk.voiceButton.getVisibility());
        activity.findViewById(R.id.my_face_btn).performClick();
        assertEquals(View.VISIBLE, talk.emojiGrid.getVisibility());
        // Tapping grid position 6 appends that emoji's text tag after the typed "Hello ".
        talk.emojiGrid.performItemClick(null, 6, 6);

        talk.sendTextView.performClick();
        // The message is appended at index 1 immediately, before the request returns, with its
        // progress bar showing. The input is emptied and the voice button is back.
        assertEquals("Hello [微笑]", message(talk, 1).getContent());
        assertEquals(View.VISIBLE, row(talk, 1).findViewById(R.id.talk_to_message_pb).getVisibility());
        assertEquals("", talk.commentInput.getText().toString());
        assertEquals(View.VISIBLE, talk.voiceButton.getVisibility());

        // sendState drops to 0 when the request has finished, whether it succeeded or failed. Here
        // the progress bar and resend icon are both hidden, and the server's newest comment is the
        // text with its emoji tag.
        TestSupport.waitFor(() -> message(talk, 1).getSendState() == 0);
        assertEquals(View.GONE, row(talk, 1).findViewById(R.id.talk_to_message_pb).getVisibility());
        assertEquals(View.GONE, row(talk, 1).findViewById(R.id.talk_to_message_resend).getVisibility());
        assertEquals("Hello [微笑]", serverComments().getJSONObject(0).getString("comment_note"));
    }

    @Test
    public void sendNeedsTextAndANetworkAndBackClosesPanelsFirst() throws Exception {
        comment("Hi");
        TaskDetailActivity activity = openTalk(1);
        TalkFragment talk = talk(activity);
        // With an empty input a tap on send adds nothing.
        talk.sendTextView.performClick();
        assertEquals(1, talk.messages.size());

        activity.findViewById(R.id.my_face_btn).performClick();
        // Back while the emoji grid is open returns false and only closes the grid; the activity
        // is not finishing.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, talk.emojiGrid.getVisibility());
        assertFalse(activity.isFinishing());

        // No active network: both the send and the voice button show net_error and add no message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        talk.commentInput.setText("Offline");
        talk.sendTextView.performClick();
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, talk.messages.size());
        // Clearing the toasts ensures the next assertion sees the voice button's own toast, not
        // the send button's.
        ShadowToast.reset();
        talk.voiceButton.performClick();
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsAPictureFromTheAlbum() throws Exception {
        comment("Hi");
        // The photo lies in external storage and is listed by the media provider through `stored`.
        File photo = picture(Environment.getExternalStorageDirectory(), "album.jpg");
        stored.add(photo);
        TaskDetailActivity activity = openTalk(1);
        TalkFragment talk = talk(activity);

        // With an empty input the voice button opens the tool panel that holds the album and
        // camera buttons.
        talk.voiceButton.performClick();
        assertEquals(View.VISIBLE, talk.toolPanel.getVisibility());
        activity.findViewById(R.id.choose_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        TalkCheckPhoto album = Robolectric.buildActivity(TalkCheckPhoto.class, pick).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.grid_photos);
        // The album grid gets its adapter only after its query completes, so the test waits before
        // tapping cell 0.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        Intent show = shadowOf(album).getNextStartedActivity();
        TalkCheckPhotoDetail detail = Robolectric.buildActivity(TalkCheckPhotoDetail.class, show).setup().get();
        detail.findViewById(R.id.choose_photo).performClick();
        // The detail screen's result is handed to the album screen, which finishes; the album's
        // result is then handed to the task screen, as the system would chain them.
        shadowOf(album).receiveResult(show, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(album.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // Type 1 marks a picture message.
        assertEquals(1, message(talk, 1).getType());
        TestSupport.waitFor(() -> message(talk, 1).getSendState() == 0);
        // State 1 after sendState reaches 0 marks a successful send; the failure tests expect 0.
        assertEquals(1, message(talk, 1).getState());
        String url = serverComments().getJSONObject(0).getString("comment_image");
        // The image address stored with the newest comment is downloaded and must match the album
        // file byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void cameraPictureIsCopiedAndTheAlbumCancelsOrNeedsStorage() throws Exception {
        // A task with no comments opens with an empty list, so the picture becomes message 0.
        TaskDetailActivity activity = openTalk(0);
        TalkFragment talk = talk(activity);
        File shot = takePicture(activity);
        // The camera file name starts with the user id and an underscore.
        assertTrue(shot.getName().startsWith(uid + "_"));
        // After the result arrives the camera's file no longer exists, while message 0 points at a
        // copy that does.
        assertFalse(shot.exists());
        assertTrue(new File(message(talk, 0).getContent()).exists());
        TestSupport.waitFor(() -> message(talk, 0).getSendState() == 0);
        assertTrue(serverComments().getJSONObject(0).getString("comment_image").startsWith(SERVER));

        TalkCheckPhoto album = Robolectric.buildActivity(TalkCheckPhoto.class, new Intent(app, TalkCheckPhoto.class)).setup().get();
        Intent show = new Intent(app, TalkCheckPhotoDetail.class).putExtra("path", message(talk, 0).getContent());
        TalkCheckPhotoDetail detail = Robolectric.buildActivity(TalkCheckPhotoDetail.class, show).setup().get();
        // The detail screen's button with this numeric id sets result code 201 on the screen.
        detail.findViewById(2131427670).performClick();
        assertEquals(201, shadowOf(detail).getResultCode());
        album.startActivityForResult(show, 101);
        // The album screen given 201 finishes without setting a result intent.
        shadowOf(album).receiveResult(show, 201, null);
        assertTrue(album.isFinishing());
        assertNull(shadowOf(album).getResultIntent());

        // With storage removed, opening the album screen is expected to leave the latest toast
        // text empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(TalkCheckPhoto.class, new Intent(app, TalkCheckPhoto.class)).setup();
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPictureSurvivesARecreatedScreenAndLeavingWhileItUploads() throws Exception {
        TaskDetailActivity activity = openTalk(0);
        activity.findViewById(R.id.choose_camere).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        File shot = new File(((Uri) capture.getParcelableExtra("output")).getPath());
        picture(shot.getParentFile(), shot.getName());
        // Recreating before the result arrives means the new activity instance must accept the
        // camera result for the pending shot.
        screen.recreate(); // the system recreates the screen while the camera app is in front
        TestSupport.waitForRequests();
        TalkFragment talk = talk(screen.get());
        // Records uncaught exceptions from any thread, so a crash in a late upload callback fails
        // the test instead of killing the run.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A loopback server socket on a free port, with a backlog of 5, serves as the SOCKS proxy.
        // It accepts the upload's connection but never answers, so the upload stalls.
        try (ServerSocket network = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // SO_TIMEOUT limits how long accept() below may block.
            network.setSoTimeout(15000); // a slow network: the upload waits until the test lets it fail
            System.setProperty("socksProxyHost", "127.0.0.1");
            System.setProperty("socksProxyPort", String.valueOf(network.getLocalPort()));
            shadowOf(screen.get()).receiveResult(capture, -1, null);
            // The picture is copied and listed as soon as the result arrives, before the upload
            // finishes.
            assertTrue(new File(message(talk, 0).getContent()).exists());
            // accept() returns once the upload's connection reaches the proxy, so the screen is
            // destroyed mid-upload.
            Socket upload = network.accept();
            screen.pause().stop().destroy(); // the user leaves the chat while the picture uploads
            upload.close();
            network.close(); // and the network is gone
            TestSupport.waitFor(() -> message(talk, 0).getSendState() == 0);
            // Leaves time for any callback that runs after sendState changed to throw into the
            // handler above.
            Thread.sleep(300);
        } finally {
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // State 0 records the failed send, and no thread crashed after the screen was gone.
        assertEquals(0, message(talk, 0).getState());
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void failedTextAndPictureAreResent() throws Exception {
        comment("Hi");
        TaskDetailActivity activity = openTalk(1);
        TalkFragment talk = talk(activity);
        unreachable(() -> {
            talk.commentInput.setText("Retry");
            talk.sendTextView.performClick();
            try {
                takePicture(activity);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Both sends fail through the unreachable proxy. sendState 0 marks the finished
            // attempts as well as successful ones.
            TestSupport.waitFor(() -> message(talk, 1).getSendState() == 0 && message(talk, 2).getSendState() == 0);
        });
        // Only the seeded "Hi" reached the server.
        assertEquals(1, serverComments().length());

        for (int i = 1; i <= 2; i++) {
            View resend = row(talk, i).findViewById(R.id.talk_to_message_resend);
            assertEquals(View.VISIBLE, resend.getVisibility());
            resend.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        TestSupport.waitFor(() -> serverComments().length() == 3);
        JSONArray sent = serverComments();
        // The two resent comments may arrive in either order, and the picture's note is empty, so
        // concatenating the newest two notes gives "Retry" either way.
        assertEquals("Retry", sent.getJSONObject(0).getString("comment_note") + sent.getJSONObject(1).getString("comment_note"));
        TestSupport.waitFor(() -> message(talk, 2).getSendState() == 0);
        assertEquals(View.GONE, row(talk, 1).findViewById(R.id.talk_to_message_resend).getVisibility());
        assertEquals(View.GONE, row(talk, 2).findViewById(R.id.talk_to_message_resend).getVisibility());

        // The task is deleted from the user's other phone: the server refuses the next message.
        TestSupport.post("delete_task", uid, "task_id=" + taskId);
        talk.commentInput.setText("Late");
        talk.sendTextView.performClick();
        TestSupport.waitFor(() -> message(talk, 3).getSendState() == 0);
        assertEquals(View.VISIBLE, row(talk, 3).findViewById(R.id.talk_to_message_resend).getVisibility());
        // The refused message is also stored with state 0, at the same index 3 as in the list.
        assertEquals(0, ((UserProfile) new TalkDao(app).listByTask(taskId).get(3)).getState());
    }

    @Test
    public void messagesOpenFullScreenCopyAndSave() throws Exception {
        comment("Look[微笑]");
        // A picture posted as the signed-in user makes row 1 an outgoing image.
        uploadAs(uid, picture(app.getCacheDir(), "mine.jpg"));
        TaskDetailActivity activity = openTalk(2);
        TalkFragment talk = talk(activity);

        row(talk, 0).findViewById(R.id.other_to_mesage_content).performClick();
        TalkDetailActivity full = Robolectric.buildActivity(TalkDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The full-screen text keeps the emoji tag exactly as written.
        assertEquals("Look[微笑]", text(full.getWindow().getDecorView(), R.id.talk_text));

        row(talk, 0).findViewById(R.id.other_to_mesage_content).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Look[微笑]", clip.getPrimaryClip().getItemAt(0).getText().toString());

        row(talk, 1).findViewById(R.id.talk_to_message_image).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        // An image opens the same detail screen with text_boolean false.
        assertFalse(image.getBooleanExtra("text_boolean", true));
        TalkDetailActivity photo = Robolectric.buildActivity(TalkDetailActivity.class, image).setup().get();
        File saved = new File(Environment.getExternalStorageDirectory(), "teamwork");
        assertTrue(saved.createNewFile()); // a file where the folder goes: the picture cannot be written
        // Saving does nothing until the picture has loaded.
        TestSupport.waitFor(() -> {
            // Each pass runs a frame and taps save; the loop stops at the first toast, which
            // appears only once the picture has loaded.
            frame();
            photo.findViewById(R.id.right_two).performClick();
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals(app.getString(R.string.file_save_fail), ShadowToast.getTextOfLatestToast());
        // With the blocking file gone, saving creates the folder and writes exactly one file, and
        // the toast names the folder's path.
        assertTrue(saved.delete());
        photo.findViewById(R.id.right_two).performClick();
        assertEquals(app.getString(R.string.file_save_to_location, saved.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved.listFiles().length);
    }

    @Test
    public void voicePlaysAndAvatarsOpenTheSenderOrOwnProfile() throws Exception {
        // Saving the second user as a contact lets an avatar tap open their details.
        new ContactDao(app).saveContact(new Participant(other, "Bob", "13900000000", "7", "Bob", "", "Bob", "B", 0, 0));
        comment("Hi");
        TaskDetailActivity activity = openTalk(1);
        TalkFragment talk = talk(activity);
        String voice = new File(app.getCacheDir(), "note.amr").getPath();
        // The player reports a 2500 ms duration for this path. The file itself is never created,
        // which is why its size shows as 0kb.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2500, -1));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as on a phone
            players.add(shadow);
        });
        UserProfile note = new UserProfile();
        note.setTaskId(taskId);
        note.setContent(voice);
        note.setUserId(uid);
        note.setMessageId("v1");
        note.setType(2);
        // One second ahead of now, so the voice note sorts after the seeded comment and becomes
        // row 1.
        note.setTime(String.valueOf(System.currentTimeMillis() + 1000));
        new TalkDao(app).insertMessage(note);
        // refreshMessages reloads the list from TalkDao, picking up the inserted note without a
        // request.
        talk.refreshMessages();

        View mine = row(talk, 1);
        // 2500 ms is shown as 2s, with the fraction dropped, and the missing file counts as 0kb.
        assertEquals("Audio time: 2s size:0kb", text(mine, R.id.my_to_message_content));
        mine.findViewById(R.id.my_to_message_content).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // Leaving the screen releases the playing player, which ends in END; doing it twice must
        // not act on a released player.
        screen.pause().resume().pause().resume(); // the user leaves the chat twice
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        note.setMessageId("v2");
        note.setContent(new File(app.getCacheDir(), "gone.amr").getPath()); // its file was deleted
        note.setTime(String.valueOf(System.currentTimeMillis() + 2000));
        // Setting this path as a player's source throws IOException, like a deleted file on a
        // phone.
        ShadowMediaPlayer.addException(DataSource.toDataSource(note.getContent()), new IOException("no such file"));
        new TalkDao(app).insertMessage(note);
        talk.refreshMessages();
        // Tapping the note whose file is gone must still leave its player released.
        row(talk, 2).findViewById(R.id.my_to_message_content).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());

        row(talk, 0).findViewById(R.id.otherAvatar).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), contact.getComponent().getClassName());
        // The intent carries the sender as a Participant under contact_detail.
        assertEquals(other, ((Participant) contact.getSerializableExtra("contact_detail")).participantId);
        // `mine` was built before the second refresh, and its avatar still opens the user's own
        // profile screen.
        mine.findViewById(R.id.my_info_avatar).performClick();
        assertEquals(UserinfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
