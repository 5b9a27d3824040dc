/*
 * Helpers that play both ends of the game web view in Robolectric tests. Recorder stands in for
 * the game's IWebViewMessage observer, and showInline opens a page the way a game does. send,
 * lastMessage and lastReply act as the page: send passes Base64 text into the DhWebViewBridge
 * JavaScript interface, and the other two read back the last javascript: URL the view evaluated.
 * showInline and send end with idle, so callers can assert right after them.
 */
package com.dh.usdk.function.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.dh.usdk.function.webview.bridge.DhWebViewBridge;
import com.dh.usdk.function.webview.interfaces.IWebViewMessage;
import com.dh.usdk.function.webview.manager.DhWebViewHelper;
import com.dh.usdk.function.webview.viewcontainer.DhWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the game web view tests share: the game's observer and the page's side of the bridge. */
public final class WebViewTestSupport {

    /** A game's observer: one line per event it hears. */
    public static class Recorder implements IWebViewMessage {
        /**
         * Events are appended in the order the callbacks fire, so a test can compare the whole
         * list. Each entry is a short tag; for example, OnJsFuncCall("x") adds "js:x".
         */
        public final List<String> events = new ArrayList<>();

        @Override public void OnDestroy() { events.add("destroy"); }
        @Override public void OnPageStart(String url) { events.add("start:" + url); }
        @Override public void OnPageFinish(String url) { events.add("finish:" + url); }
        @Override public void OnPageError(String url, int code, String desc) { events.add("error:" + code + ":" + url); }
        /**
         * The progress is cast to int, which truncates, so 55.9 is recorded as progress:55.
         */
        @Override public void OnPageProgressChanged(String url, float process) { events.add("progress:" + (int) process); }
        @Override public void OnHide() { events.add("hide"); }
        @Override public void OnJsFuncCall(String params) { events.add("js:" + params); }
        @Override public void OnMessageReceived(String msg) { events.add("message:" + msg); }
    }

    /** DhWebViewHelper's work runs on Dispatchers.Main. */
    public static void idle() {
        // Runs the tasks already queued on the main looper, so work the helper posted has finished
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page shown in the game's window, as a game opens it. */
    public static DhWebViewHelper showInline(Activity game, Recorder recorder, String url) {
        // The observer is set first, then create, load and show are called in that order; idle
        // then runs whatever they posted.
        DhWebViewHelper helper = new DhWebViewHelper(game);
        helper.setMessageObserver(recorder);
        helper.create();
        helper.load(url);
        helper.show();
        idle();
        return helper;
    }

    public static DhWebView webViewOf(DhWebViewHelper helper) {
        // The cast expects the container's web view to be a DhWebView; any other type throws
        // ClassCastException here.
        return (DhWebView) helper.getWebView().getWebView();
    }

    /** The first DhWebView under view, or null. */
    public static DhWebView findWebView(View view) {
        // The search is depth first: view itself is checked first, then its children in index
        // order, and the first match found is returned.
        if (view instanceof DhWebView) {
            return (DhWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DhWebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String base64(String text) {
        // NO_WRAP keeps the encoded text on one line with no trailing newline, so it passes as a
        // single string argument.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The page calling DhWebViewBridge.send with a message (Base64 on the way). */
    public static void send(DhWebView webView, String message) {
        // getJavascriptInterface returns the object the view registered under the name
        // DhWebViewBridge, so calling its send does what a page script's call would do.
        DhWebViewBridge bridge = (DhWebViewBridge) shadowOf(webView).getJavascriptInterface("DhWebViewBridge");
        bridge.send(base64(message));
        idle();
    }

    /** What the page got last through javascript:DhWebViewBridge.onMessage('...'). */
    public static String lastMessage(DhWebView webView) {
        String javascript = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:DhWebViewBridge.onMessage('";
        // The assert message is the whole script, so a failure shows what was actually evaluated.
        // Cutting the prefix and the last two characters removes the wrapper; for example,
        // javascript:DhWebViewBridge.onMessage('{}') gives {}.
        assertTrue(javascript, javascript.startsWith(prefix) && javascript.endsWith("')"));
        return javascript.substring(prefix.length(), javascript.length() - 2);
    }

    public static JSONObject lastReply(DhWebView webView) throws JSONException {
        // Throws JSONException when the page's last message is not a JSON object.
        return new JSONObject(lastMessage(webView));
    }

    private WebViewTestSupport() {
    }
}
