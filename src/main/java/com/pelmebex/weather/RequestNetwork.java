/*
 * Each call of startRequestNetwork starts its own thread, reads the whole reply into memory and
 * posts exactly one callback, carrying the caller's tag, through runOnUiThread. Calls share
 * nothing but the activity, so several requests can run at once, and their callbacks come in
 * whatever order the requests finish.
 */
package com.pelmebex.weather;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one HTTP request off the main thread and hands the reply back on the activity's UI thread:
 * the body of any reply, whatever its status, to onResponse, or a failed connection's message to
 * onErrorResponse.
 */
public class RequestNetwork {
    public interface RequestListener {
        void onResponse(String tag, String response);

        void onErrorResponse(String tag, String message);
    }

    private final Activity activity;

    public RequestNetwork(Activity activity) {
        this.activity = activity;
    }

    public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // For status 400 and above, getInputStream throws, so the error stream is read
                    // instead and a 404's JSON body still reaches onResponse. getErrorStream can
                    // be null when there is no body, hence the check below, which then yields an
                    // empty string.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    // Decoded as UTF-8 whatever charset the reply declares.
                    final String response = body.toString("UTF-8");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(tag, response);
                        }
                    });
                } catch (final IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onErrorResponse(tag, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
