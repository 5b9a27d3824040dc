/*
 * Starts an HttpServer on a free loopback port that answers every path with the current status and
 * body fields and records the requested URI, then drives helper.checkNews against it. start opens
 * the community and notes openTime in seconds, and each case sets ptime relative to that. check
 * waits up to 15 seconds while idling the main looper and asserts that the answer comes on the
 * main thread.
 */
package com.dh.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.dh.social.interfaces.CheckCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** The red-dot check against a community server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CheckNewsTest {
    private HttpServer server;
    private String base;
    /**
     * status, body and asked are volatile because the test thread writes the first two and the
     * server's handler thread reads them and writes asked.
     */
    private volatile int status = 200;
    private volatile String body = "{}";
    private volatile String asked;
    private SolroLixSocialhelper helper;
    private long openTime;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked = exchange.getRequestURI().toString();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        helper = SolroLixSocialhelper.getHelper(Robolectric.buildActivity(Activity.class).setup().get());
        // Opening the community saves the time the red dot is measured against.
        helper.openSocialAlone(base + "/community/home", null);
        // Taken after the open call, in seconds, so ptime values of openTime ± 60 lie clearly
        // after or before it.
        openTime = System.currentTimeMillis() / 1000;
    }

    @After
    public void stop() {
        server.stop(0);
        SocialTestSupport.reset();
    }

    @Test
    public void pageServerIsAskedAndNewerPostShowsTheDot() {
        // A post 60 s newer than the open time shows the dot.
        body = "{\"ptime\":" + (openTime + 60) + "}";
        assertTrue(check(callback -> helper.checkNews(base + "/community/home?tab=2", "g7", "u9", callback)));
        // The page URL with its tab query is turned into the info path carrying the game and user
        // ids.
        assertEquals("/community/info?game_id=g7&user_id=u9", asked);
    }

    @Test
    public void dotRules() throws Exception {
        String url = base + "/community/info?game_id=1&user_id=2";
        // A post older than the open time shows no dot, but has_notification "1" shows it even
        // though it is sent as a string; 0 shows none.
        body = "{\"ptime\":" + (openTime - 60) + "}";
        assertFalse(check(callback -> helper.checkNews(url, callback)));
        body = "{\"ptime\":" + (openTime - 60) + ",\"has_notification\":\"1\"}";
        assertTrue(check(callback -> helper.checkNews(url, callback)));
        body = "{\"has_notification\":0}";
        assertFalse(check(callback -> helper.checkNews(url, callback)));

        // A 500 reply shows no dot even though its body asks for one.
        status = 500;
        body = "{\"has_notification\":1}";
        assertFalse(check(callback -> helper.checkNews(url, callback)));
        String closedPort;
        // The socket closes when the try block ends, so the request to that port is refused, and a
        // failed connection also answers false.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = "http://127.0.0.1:" + socket.getLocalPort() + "/community/info";
        }
        assertFalse(check(callback -> helper.checkNews(closedPort, callback)));
    }

    /** Waits for the answer, which must come on the main thread. */
    private static boolean check(Consumer<CheckCallback> request) {
        // A one-element array lets the lambda store the answer; null means no answer yet.
        Boolean[] answer = {null};
        request.accept(result -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            answer[0] = result;
        });
        long end = System.currentTimeMillis() + 15000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            // idle runs the main looper's queued work, which is where the callback must run.
            SocialTestSupport.idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer", answer[0]);
        return answer[0];
    }
}
