/*
 * Checks that a portrait game asking for a page in the other orientation starts a separate
 * DhWebActivity, and that a page in its own orientation stays inline. showPage builds the game,
 * attaches a Recorder, creates and configures the helper, then loads and shows, idling after
 * create and after show. The tests build the started screen from its intent and check the
 * orientation it requests, that a theme color reaches its status bar, and the back order. Back
 * goes to the page's own action first, then history, then closes the screen; the Recorder's events
 * are checked at the end.
 */
package com.dh.usdk.function.webview;

import static com.dh.usdk.function.webview.WebViewTestSupport.idle;
import static com.dh.usdk.function.webview.WebViewTestSupport.lastReply;
import static com.dh.usdk.function.webview.WebViewTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.dh.usdk.function.webview.WebViewTestSupport.Recorder;
import com.dh.usdk.function.webview.bean.DhWebAttributes;
import com.dh.usdk.function.webview.manager.DhWebViewHelper;
import com.dh.usdk.function.webview.viewcontainer.DhWebActivity;
import com.dh.usdk.function.webview.viewcontainer.DhWebView;
import com.example.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** A web view in its own screen, when it wants the orientation the game doesn't have. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {

    /**
     * The page every test loads; the events and the intent extra are compared against it.
     */
    private static final String URL = "https://game.example/event";

    private GameActivity game;
    /**
     * Collects the helper's messages as strings such as "finish:<url>" and "destroy".
     */
    private Recorder recorder;

    /** A portrait game asks for a page in the given orientation (0 landscape, 1 portrait). */
    private DhWebViewHelper showPage(int orientation, boolean canGoBack) {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        recorder = new Recorder();
        DhWebViewHelper helper = new DhWebViewHelper(game);
        helper.setMessageObserver(recorder);
        helper.create();
        // Idling here runs anything create() posted before the setters use it.
        idle();
        helper.setOrientation(orientation);
        helper.canGoBack(canGoBack);
        helper.load(URL);
        helper.show();
        idle();
        return helper;
    }

    @Test
    public void otherOrientationOpensItsOwnScreen() throws Exception {
        DhWebViewHelper helper = showPage(0, true);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DhWebActivity.class.getName(), intent.getComponent().getClassName());
        // The requested orientation travels as the "web_ori" extra; -1 would mean it is missing.
        assertEquals(0, intent.getIntExtra("web_ori", -1));
        assertEquals(URL, ((DhWebAttributes) intent.getSerializableExtra("web_attributes")).getLoadUrl());
        // The inline root is hidden once the page moves to its own screen.
        assertEquals(View.GONE, helper.getWebView().getRootView().getVisibility());

        ActivityController<DhWebActivity> controller = Robolectric.buildActivity(DhWebActivity.class, intent).setup();
        DhWebActivity page = controller.get();
        DhWebView webView = (DhWebView) page.getWebView();
        // Orientation 0 becomes sensor landscape on the new screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        helper.setThemeColor("#FF3366CC");
        // The helper still drives the separate screen: "#FF3366CC" parses to 0xFF3366CC, which
        // becomes the status bar color.
        assertEquals(0xFF3366CC, page.getWindow().getStatusBarColor());

        // Back: first the page's own action, then the history, then the screen closes.
        send(webView, "{\"native_method\":\"setBackAction\",\"setBackAction\":{\"type\":true}}");
        page.onBackPressed();
        idle();
        // With the page's own back action on, back is answered to the page with type true instead
        // of being handled natively.
        assertTrue(lastReply(webView).getJSONObject("setBackAction").getBoolean("type"));
        send(webView, "{\"native_method\":\"setBackAction\",\"setBackAction\":{\"type\":false}}");
        // canGoBack is set before a page-finished event; back then goes back once in history and
        // leaves the screen open.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        page.onBackPressed();
        // With no history left, back finishes the screen.
        assertTrue(page.isFinishing());

        controller.pause().stop().destroy();
        // Only the page-finished event and the destroy reach the recorder, in that order.
        assertEquals(Arrays.asList("finish:" + URL, "destroy"), recorder.events);
    }

    @Test
    public void backDoesNothingWithoutCanGoBack() {
        // canGoBack false turns back off on the separate screen, even with no history to walk.
        showPage(0, false);
        DhWebActivity page = Robolectric.buildActivity(DhWebActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }

    @Test
    public void sameOrientationStaysInTheGamesWindow() {
        DhWebViewHelper helper = showPage(1, true);
        // Orientation 1 matches the portrait game, so no screen is started and the page loads
        // inline.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(View.VISIBLE, helper.getWebView().getRootView().getVisibility());
        assertNotNull(shadowOf(WebViewTestSupport.webViewOf(helper)).getLastLoadedUrl());
        helper.destroy();
        idle();
    }
}
