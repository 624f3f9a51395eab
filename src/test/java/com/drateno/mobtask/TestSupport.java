package com.drateno.mobtask;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.database.TaskDatabase;
import com.drateno.mobtask.prefs.UserPrefs;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/** Shared by the tests: the database is a process-wide singleton and the stand-in server lives for the whole run. */
public final class TestSupport {
    private static final AtomicInteger PHONES = new AtomicInteger();

    /**
     * Empties the app's tables, which outlive each test's application, and drops the TaskApi
     * singleton, which would keep an earlier test's context and so its uid.
     */
    public static void clearData(Context context) {
        TaskDatabase.getInstance(context).clearAllTables();
        ReflectionHelpers.setStaticField(TaskApi.class, "instance", null);
    }

    /** An 11-digit mobile number no earlier test of this run has used. */
    public static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000L);
    }

    /** Runs the main looper until the condition holds; requests to the stand-in finish on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request started so far has had its reply handled on the main looper. */
    public static void waitForRequests() {
        AsyncTask<Void, Void, Void> probe = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute(); // requests run one after another, so this one ends last
        waitFor(() -> probe.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Presses a dialog button and runs what the press posts. */
    public static void clickDialog(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a raw form body to the stand-in, as a user's other phone would; returns the reply. */
    public static JSONObject post(String path, String uid, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.taskservice.example/taskweb/" + path
                + "?version=1.0&ot=android&language=ch&device_id=test&uid=" + uid).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new account on the stand-in; returns {uid, mobile}. */
    public static String[] register(String nickname, String password) throws Exception {
        String phone = newPhone();
        post("get_captcha", "", "mobile=" + phone);
        String captcha = post("get_captcha_msg", "", "mobile=" + phone + "&phone_id=1")
                .getJSONObject("data").getString("captcha");
        JSONObject reply = post("register", "", "account=" + phone + "&password=" + password + "&mobile=" + phone
                + "&nickname=" + nickname + "&captcha=" + captcha);
        return new String[] {reply.getJSONObject("data").getString("user_id"), phone};
    }

    /** A new account stored as the signed-in user, as sign-in leaves it; returns its uid. */
    public static String signedIn(Context context, String nickname) throws Exception {
        String[] user = register(nickname, "secret123");
        UserPrefs prefs = new UserPrefs(context);
        prefs.setUid(user[0]);
        prefs.setAccount(user[1]);
        prefs.setUserMobile(user[1]);
        prefs.setPwd("secret123");
        prefs.setName(nickname);
        return user[0];
    }
}
