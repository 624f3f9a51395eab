/*
 * Tests that task edits made while the server cannot be reached are stored as rows in a
 * TransactionDao queue and replayed later, both when the task list starts and when a user signs
 * in. The server is made unreachable through the standard https.proxyHost and https.proxyPort
 * properties. In the last test, only add_task is routed, through a replacement default
 * ProxySelector, to a local TLS server that answers without a code. Each test polls queue.count()
 * to know a replay has ended, then reads the server through TestSupport.post to see what arrived.
 * Proxy settings are process-wide, so every test that changes them restores them in a finally
 * block.
 */
package com.drateno.mobtask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.SyncRequest;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** B5: edits made while the server can't be reached are queued, then replayed with the server's ids. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same Application as the activities under test; its count() is polled to see an
     * edit being queued and a replay emptying the queue.
     */
    private final TransactionDao queue = new TransactionDao(app);

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the exact counts asserted later, such as three queued rows,
        // assume nothing carries over from an earlier test.
        TestSupport.clearData(app);
    }

    /** Every request goes to a proxy where nothing listens, as if the server could not be reached. */
    private static void unreachable(boolean on) {
        if (on) {
            // The JDK's default ProxySelector reads these properties for https URLs, so each HTTPS
            // connection is first sent to loopback port 1, where nothing listens, and fails to
            // connect.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "1");
        } else {
            // Cleared rather than set to other values, so later connections go direct; callers do
            // this in finally so a failed assertion cannot leave the proxy in place.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /**
     * Sends add_task through a tunnel to a server that holds the stand-in's TLS key and replies
     * without a code; every other request goes on as before.
     */
    private static ProxySelector codelessAdds(ServerSocket fake) throws Exception {
        char[] pass = "taskserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The keystore's path comes from the taskserver.keystore system property, and the same
        // password opens both the store and its private key.
        try (InputStream in = new FileInputStream(System.getProperty("taskserver.keystore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, since this end acts as the TLS server; null trust managers
        // and a null random source leave the defaults in use.
        tls.init(kmf.getKeyManagers(), null, null);
        // Serves one tunnelled connection at a time: read the CONNECT head, open the tunnel,
        // switch the same socket to TLS, consume one request and answer it, then close.
        Thread serve = new Thread(() -> {
            while (true) {
                try (Socket raw = fake.accept()) {
                    head(raw.getInputStream()); // the proxy's CONNECT
                    // A 200 reply to CONNECT tells the client the tunnel is open; every byte after
                    // it on raw belongs to the client's TLS handshake.
                    raw.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                    // Layers TLS over the already connected raw socket; autoClose false leaves raw
                    // to be closed by the try-with-resources after s.close().
                    SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, raw.getPort(), false);
                    // Makes this end answer the handshake as the server; the handshake itself
                    // starts on the first read below.
                    s.setUseClientMode(false);
                    Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head(s.getInputStream()));
                    // The body is read in full before replying: a head with "Content-Length: 24"
                    // reads exactly 24 more bytes, and a head without the header reads none.
                    s.getInputStream().readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
                    // The reply has a msg field and no code field, the case the last test checks.
                    byte[] body = "{\"msg\":\"Saved.\"}".getBytes();
                    // Connection: close stops the client from reusing this tunnel, so each
                    // add_task arrives on a fresh connection with its own CONNECT.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes());
                    s.getOutputStream().write(body);
                    s.close();
                } catch (IOException e) {
                    // Any I/O failure during an exchange also leaves the loop, not only the
                    // closing of fake, so no later connection would be answered.
                    return; // closed at the test's end
                }
            }
        });
        // A daemon thread cannot keep the JVM running if a test ends without closing fake.
        serve.setDaemon(true);
        serve.start();
        // Kept both to route every other request as before and to hand back to the caller for
        // restoring.
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only paths ending in /add_task go to the HTTP proxy at fake's address, which
                // makes the client open a CONNECT tunnel there; a path such as /add_subtask does
                // not match and uses saved.
                return uri.getPath().endsWith("/add_task")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, fake.getLocalSocketAddress())) : saved.select(uri);
            }

            // Left empty, so a failed connection through this selector is neither recorded nor
            // retried here.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // The caller must restore the returned selector with ProxySelector.setDefault and close
        // fake, which also stops the serving thread.
        return saved;
    }

    /** Reads a request's head up to its empty line, a byte at a time so that nothing after it is taken. */
    private static String head(InputStream in) throws IOException {
        // Each byte is appended as one char, enough to match ASCII header names and numbers;
        // stopping at the first empty line leaves any body bytes in the stream for readNBytes.
        StringBuilder sb = new StringBuilder();
        while (!sb.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            // End of stream before the empty line throws, which in the serving thread ends the
            // loop.
            if (c < 0) {
                throw new IOException("closed");
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * Fills and submits the add form, waits until the queue holds one more row than right after
     * the click, and returns the intent the form started next; it returns only once the save was
     * queued, so callers use it while the server is unreachable.
     */
    private Intent add(Intent intent, String title) {
        Activity a = Robolectric.buildActivity(AddTaskActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.activity_add_task_title_input)).setText(title);
        a.findViewById(R.id.layout_base_body_right_arrow).performClick();
        int queued = queue.count();
        TestSupport.waitFor(() -> queue.count() == queued + 1);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void taskAndSubtaskMadeOfflineReachTheServerWhenTheListStarts() throws Exception {
        // signedIn returns the uid, used here as me to query the server directly.
        String me = TestSupport.signedIn(app, "Oli");
        String localId;
        unreachable(true);
        try {
            // The form's next intent carries the id the app gave the task locally, since the
            // server has not issued one yet.
            localId = add(new Intent(), "Buy milk").getStringExtra("main_task_id");
            // The subtask form gets the local id as its parent, so its queued row refers to an id
            // the server never issued and must be mapped during replay.
            add(new Intent().putExtra("from_subtask", true).putExtra("maintask_id", localId), "Oat milk");
        } finally {
            unreachable(false);
        }
        assertEquals("Buy milk", new TaskDao(app).getTask(localId).getTitle());

        // Starting the task list replays the queue; idling the main looper for 300 ms runs the
        // posts it schedules, and the wait holds until every row is gone.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        TestSupport.waitFor(() -> queue.count() == 0);
        JSONObject task = TestSupport.post("task_list", me, "offset=0&length=20").getJSONArray("data").getJSONObject(0);
        String serverId = task.getString("task_id");
        assertEquals("Buy milk", task.getString("task_name"));
        // The server's id differs from the local one, and the local store now holds the task under
        // the server id, so the replay rewrote the stored id.
        assertNotEquals(localId, serverId);
        assertEquals("Buy milk", new TaskDao(app).getTask(serverId).getTitle());
        // The subtask sits under the server's task, so its queued parent id was replaced before it
        // was sent.
        JSONArray subs = TestSupport.post("task_detail", me, "task_id=" + serverId).getJSONObject("data")
                .getJSONArray("subtasks");
        assertEquals("Oat milk", subs.getJSONObject(0).getString("task_name"));
    }

    @Test
    public void failedReplaysStayQueuedAndSignInReplaysTheRest() throws Exception {
        String[] user = TestSupport.register("Ria", "secret123");
        // Created straight on the server, outside the app, so the queued edits below target a task
        // that already exists there.
        String taskId = TestSupport.post("add_task", user[0], "task_name=Paint&expiry_time=0")
                .getJSONObject("data").getString("task_id");
        // Rows store the endpoint by ordinal, so reordering ApiEndpoint's constants would change
        // what stored rows mean; the second argument is the value sent and the fourth the task id.
        queue.addTransaction(new SyncRequest("", "40", ApiEndpoint.EDIT_TASK_PROGRESS.ordinal(), taskId, ""));
        queue.addTransaction(new SyncRequest("", "2", ApiEndpoint.EDIT_TASK_TYPE.ordinal(), taskId, ""));
        // a reply of any kind counts as done: an edit the server refuses is dropped, not retried
        queue.addTransaction(new SyncRequest("", "10", ApiEndpoint.EDIT_TASK_PROGRESS.ordinal(), "999999", ""));

        // the task list replays the queue when it starts; while the server is out of reach all stay queued
        unreachable(true);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // The latest popup is the banner shown during the replay; its hiding is the sign that
            // the replay has ended.
            PopupWindow banner = shadowOf(app).getLatestPopupWindow();
            TestSupport.waitFor(() -> !banner.isShowing());
        } finally {
            unreachable(false);
        }
        // Each connection failure left its row in place rather than counting as a reply.
        assertEquals(3, queue.count());

        // user[1] is typed as the account name, while user[0] is the uid used for direct server
        // calls.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name_text)).setText(user[1]);
        ((EditText) signIn.findViewById(R.id.password_text)).setText("secret123");
        signIn.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        // By the time sign-in has opened the task list the queue is empty: even the edit for the
        // unknown task is gone, while both edits on the real task show on the server below.
        assertEquals(0, queue.count());
        JSONObject detail = TestSupport.post("task_detail", user[0], "task_id=" + taskId).getJSONObject("data");
        assertEquals("40", detail.getString("task_progress"));
        assertEquals("2", detail.getString("task_state"));
    }

    @Test
    public void addRepliesWithoutACodeEndTheReplayAndKeepTheFormOpen() throws Exception {
        String[] user = TestSupport.register("Ria", "secret123");
        // A queued add with local id "1", replayed during the sign-in below.
        queue.addTransaction(new SyncRequest("", "Paint", ApiEndpoint.ADD_TASK.ordinal(), "1", ""));
        // Port 0 picks a free port, 50 is the accept backlog, and the bind address comes from the
        // taskserver.bind system property.
        ServerSocket fake = new ServerSocket(0, 50, InetAddress.getByName(System.getProperty("taskserver.bind")));
        ProxySelector saved = codelessAdds(fake);
        try {
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
            ((EditText) signIn.findViewById(R.id.user_name_text)).setText(user[1]);
            ((EditText) signIn.findViewById(R.id.password_text)).setText("secret123");
            signIn.findViewById(R.id.login_button).performClick();
            // Sign-in still moves on although the replayed add got a reply without a code.
            TestSupport.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

            // the task list's replay ends too, so its banner goes
            queue.addTransaction(new SyncRequest("", "Wash", ApiEndpoint.ADD_TASK.ordinal(), "2", ""));
            // Starting the task list replays the newly queued add through the same codeless
            // server.
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            PopupWindow banner = shadowOf(app).getLatestPopupWindow();
            TestSupport.waitFor(() -> !banner.isShowing());

            // Built without extras, so this is a plain new task, not a subtask.
            Activity form = Robolectric.buildActivity(AddTaskActivity.class).setup().get();
            ((EditText) form.findViewById(R.id.activity_add_task_title_input)).setText("Mop");
            form.findViewById(R.id.layout_base_body_right_arrow).performClick();
            TestSupport.waitForRequests();
            // After a reply without a code the form stays open instead of finishing.
            assertFalse(form.isFinishing());
        } finally {
            // Restored in finally so later tests connect directly; closing fake makes accept throw
            // and ends the serving thread.
            ProxySelector.setDefault(saved);
            fake.close();
        }
    }
}
