/*
 * A single lazily made handler starts one anonymous task for each sendRequest. The background step
 * sends the body and stores the answer text in the task's own response field. The result step
 * hands the code and that text to the callback. Each task has its own field, so two requests
 * running at once don't share an answer.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Posts a request in the background through IABAsyncTask and hands the answer to a callback on the
 * UI thread; a server that cannot be reached answers -2.
 */
public class IABRequestHandler {
    public interface IABCallback {
        void runCallback(int responseCode, String response);
    }

    private static IABRequestHandler instance;

    /**
     * Made on the first call; every later call returns that same handler.
     */
    public static IABRequestHandler getInstance() {
        if (instance == null) {
            instance = new IABRequestHandler();
        }
        return instance;
    }

    /** params is the form body; headersJson's entries are sent as request headers. */
    public void sendRequest(final String url, final String params, final String headersJson, final IABCallback callback) {
        new IABAsyncTask() {
            private String response = "";

            @Override
            protected Integer runInBackground(Bundle bundle) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Malformed header JSON throws into the catch, so the callback gets -2 and
                    // nothing is sent.
                    JSONObject headers = new JSONObject(headersJson);
                    for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        connection.setRequestProperty(key, headers.getString(key));
                    }
                    // With output enabled, HttpURLConnection sends a POST; the body is written
                    // first, and getResponseCode then completes the exchange.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(params.getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    // Codes of 400 and up come through the error stream, which can be null, and
                    // then the text is ""; a 404 with a page gives 404 and the page's text.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    response = in == null ? "" : SUtils.convertInputStreamToString(in);
                    return code;
                } catch (Exception e) {
                    // A bad URL, an I/O failure or a failed read all end here; response is set
                    // only after a full read, so it stays "".
                    return -2;
                }
            }

            @Override
            protected void onResult(Integer result) {
                callback.runCallback(result, response);
            }
        }.execute(null, SUtils.getContext());
    }
}
