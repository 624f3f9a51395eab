package com.drateno.mobtask.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The HTTP connection behind BaseHttpRequest.postRequest: a POST to url, set up to send the raw
 * form body that postRequest writes and to read its reply. The caller writes the body, reads the
 * reply on HTTP 200 and disconnects.
 */
public final class ApiConnection {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private final String url;

    /** params is written by the caller itself; context is not needed. */
    public ApiConnection(String url, String params, Context context) {
        this.url = url;
    }

    /** Returns the unconnected POST connection, or null if url is malformed or cannot be opened. */
    public URLConnection openConnection() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            return conn;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
