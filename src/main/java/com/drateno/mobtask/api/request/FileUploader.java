/*
 * Uploads a local file as the raw body of an HTTP POST using the Apache HttpClient and reads a
 * JSON reply holding a code and a data object. Each method counts the upload as successful only
 * when the HTTP status is 200 and the JSON code equals "200". uploadImage and uploadFile return a
 * URL string taken from data, under comment_image or image respectively, while uploadFileCode
 * returns 200 or 0. Caught IO and JSON errors are logged and turn into null or 0.
 */
package com.drateno.mobtask.api.request;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileUploader {
    /**
     * For task comment upload
     */
    public static String uploadImage(String url, File file) {
        // A new client is made on every call; no connection state is shared between uploads.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        FileEntity fileEntity = new FileEntity(file, "binary/octet-stream");
        httpPost.setEntity(fileEntity);
        fileEntity.setContentType("binary/octet-stream");

        String url_image = null;

        try {
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {

                // Reads the whole reply entity into a string before it is parsed as JSON.
                String result = EntityUtils.toString(response.getEntity());

                if (result != null) {
                    JSONObject jsonAll = new JSONObject(result);
                    // getString throws JSONException when code is absent; that exception is
                    // caught, and the method returns null.
                    String code = jsonAll.getString("code");
                    if (code.equals("200")) {
                        JSONObject jsonObject = jsonAll.getJSONObject("data");
                        // comment_image is optional: a success reply without it returns null
                        // instead of throwing.
                        if (jsonObject.has("comment_image")) {
        					url_image = jsonObject.getString("comment_image");
        				}
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
        return url_image;
    }

    /**
     * Uploads a file and returns the image URL from the response
     */
    public static String uploadFile(String url, File file) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        FileEntity fileEntity = new FileEntity(file, "binary/octet-stream");
        httpPost.setEntity(fileEntity);
        fileEntity.setContentType("binary/octet-stream");

        String url_image = null;
        try {
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {

                String result = EntityUtils.toString(response.getEntity());

                if (result != null) {
                    JSONObject jsonAll = new JSONObject(result);
                    String code = jsonAll.getString("code");
                    if (code.equals("200")) {
                        JSONObject jsonObject = jsonAll.getJSONObject("data");
                        // Unlike uploadImage, a missing image field makes getString throw; the
                        // JSONException is caught and null is returned.
                        url_image = jsonObject.getString("image");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url_image;
    }

    /**
     * Returns 200 when the server reports success, otherwise 0
     */
    public static int uploadFileCode(String url, File file) {
        // 0 means failure and is returned for a null url, a non-200 status, a code other than
        // "200", or any caught error.
        int result = 0;
        if (url == null) {
            return result;
        }
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        // A null file sends the POST with no body.
        if (file != null) {
            FileEntity fileEntity = new FileEntity(file, "binary/octet-stream");
            httpPost.setEntity(fileEntity);
            fileEntity.setContentType("binary/octet-stream");
        }

        // Writes the request line (method, URL and protocol) to standard output before the request
        // is sent.
        System.out.println("executing request " + httpPost.getRequestLine());
        HttpResponse response;
        try {
            response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(response.getEntity());
                if (strResult != null) {
                    JSONObject jsonAll = new JSONObject(strResult);
                    String code = jsonAll.getString("code");
                    if (code.equals("200")) {
                        return 200;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
        return result;
    }

}
