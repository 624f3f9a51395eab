/*
 * Base class for the request classes. It holds the Context and the shared TaskApi, and postRequest
 * sends a parameter string as the body of an HTTP request and returns the reply text. postRequest
 * opens the connection through ApiConnection, writes the params, and reads the body only on status
 * 200, decoding it as UTF-8. Every other outcome, including caught exceptions, returns null. The
 * subclasses here build a URL and body pair whose two parts fit postRequest's url and params
 * arguments.
 */
package com.drateno.mobtask.api.request;

import android.content.Context;

import com.drateno.mobtask.api.ApiConnection;
import com.drateno.mobtask.api.TaskApi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

public class BaseHttpRequest {
    protected Context context;
    protected TaskApi taskApi;

    private boolean ignoreResponse = false;
    private boolean cancelled = false;
    /**
     * Replaced on each postRequest call, so it refers to the latest request's connection helper.
     */
    private ApiConnection request;

    public BaseHttpRequest(Context context) {
        this.context = context;
        taskApi = TaskApi.getInstance(context);
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, closes both
     * streams, then decodes all the bytes at once as UTF-8, so a multi-byte character split across
     * two chunks is still decoded correctly.
     */
    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int i;
        while ((i = is.read(buffer)) != -1) {
            bo.write(buffer, 0, i);
        }
        bo.close();
        is.close();

        return new String(bo.toByteArray(), "UTF-8");
    }

    /**
     * Implementation of HTTP posting.
     */
    public final String postRequest(String url, String params) {
        String responseText = null;

        request = new ApiConnection(url, params, context);

        HttpURLConnection conn = (HttpURLConnection) request.openConnection();
        // When ApiConnection gives no connection, nothing is sent and the method returns null.
        if (conn == null) {
            return responseText;
        }

        OutputStream os = null;
        InputStream is = null;
        try {
            os = conn.getOutputStream();
            // With null params the output stream is still opened and closed, but no body bytes are
            // written.
            if (params != null) {
                DataOutputStream out = new DataOutputStream(os);
                out.write(params.getBytes());
                out.flush();
                os.flush();
                out.close();
            }
            os.close();
            int responseCode = conn.getResponseCode();
            // Only status 200 produces text; any other code falls through to the final null
            // return.
            if (responseCode == 200) {
                is = conn.getInputStream();
                if (is != null) {
                    String s = readStream(is);
                    // If cancelled is set, the body that was read is dropped and null is returned
                    // instead.
                    if (!cancelled) {
                        responseText = s;
                        return responseText;
                    }
                }
            }
        } catch (SSLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including the successful return above, so the
            // streams are closed and the connection is disconnected each time.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return responseText;
    }
}
