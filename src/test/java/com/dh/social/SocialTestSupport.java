package com.dh.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceRequest;

import com.dh.social.activitydatamanager.PopWindowManager;
import com.dh.social.view.BackgroundPop;

import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** What the community tests share: the page's side of the bridge and the SDK's singletons. */
public final class SocialTestSupport {

    /** The page calling DhWebviewBridge.callAppFn, with its data as JSON (Base64 on the way). */
    public interface Page {
        void callAppFn(String method, String data, String callback);
    }

    public static void call(Page page, String method, String json, String callback) {
        page.callAppFn(method, json == null ? "" : base64(json), callback);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** javascript:fn('BASE64') as evaluated by the SDK -> the decoded argument. */
    public static String argumentOf(String javascript, String function) {
        String prefix = "javascript:" + function + "('";
        assertTrue(javascript, javascript.startsWith(prefix) && javascript.endsWith("')"));
        String payload = javascript.substring(prefix.length(), javascript.length() - 2);
        return new String(Base64.decode(payload, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The SDK keeps its helper, popup and backdrop in static fields, which outlive a test. */
    public static void reset() {
        ReflectionHelpers.setStaticField(SolroLixSocialhelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PopWindowManager.class, "windowManager", null);
        ReflectionHelpers.setStaticField(BackgroundPop.class, "backgroundPop", null);
    }

    private SocialTestSupport() {
    }
}
