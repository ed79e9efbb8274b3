/*
 * Points the JVM's HTTP proxy at a port nobody listens on, so RequestNetwork's connection fails.
 * The test then checks that this failure comes back exactly once through onErrorResponse, with the
 * caller's tag, on the main looper.
 */
package com.pelmebex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestNetworkTest {
    @Test
    public void refusedConnectionReachesOnErrorResponse() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket at once leaves that port with no
        // listener, so connecting is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The request goes through this proxy, so the host in the URL is never contacted.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        final List<String> errors = new ArrayList<>();
        new RequestNetwork(new Activity()).startRequestNetwork("GET", "http://api.openweathermap.org/data/2.5/weather?q=London&appid=k", "tag",
                new RequestNetwork.RequestListener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        errors.add("response: " + response);
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        errors.add(tag + ": " + message);
                    }
                });
        // The callback is posted to the paused main looper, so the loop idles it every 10 ms, for
        // ten seconds at most, until a callback is recorded.
        for (int i = 0; i < 1000 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one callback is recorded, and it is the error one, not onResponse.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("tag: Connection refused"));
    }
}
