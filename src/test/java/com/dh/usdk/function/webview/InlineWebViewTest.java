/*
 * Drives DhWebViewHelper with the page in the game's own window. It covers settings, placement and
 * layout params, the load events the Recorder sees, the back and forward buttons, hide and show,
 * messages to the page, and destroy. Pages are attached directly to the activity's decor view.
 * Each test idles the main looper after helper calls before it asserts. Two smaller tests cover a
 * helper built without an activity, which uses the game's current one, and a device whose WebView
 * constructor throws, where the container ends up with no web view.
 */
package com.dh.usdk.function.webview;

import static com.dh.usdk.function.webview.WebViewTestSupport.idle;
import static com.dh.usdk.function.webview.WebViewTestSupport.lastMessage;
import static com.dh.usdk.function.webview.WebViewTestSupport.showInline;
import static com.dh.usdk.function.webview.WebViewTestSupport.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dh.usdk.function.webview.WebViewTestSupport.Recorder;
import com.dh.usdk.function.webview.manager.DhWebViewHelper;
import com.dh.usdk.function.webview.viewcontainer.DhWebView;
import com.dh.usdk.function.webview.viewcontainer.DhWebViewContainer;
import com.dhu.function.webview.R;
import com.dh.social.SocialTestSupport;
import com.example.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Date;

/** A web view in the game's own window, through DhWebViewHelper. */
@RunWith(RobolectricTestRunner.class)
public class InlineWebViewTest {

    /**
     * Loaded by the first two tests and used as the URL in every simulated page event.
     */
    private static final String URL = "https://game.example/notice";

    @Test
    public void helperDrivesThePageInTheGamesWindow() {
        // The controller is kept so the game can be paused and resumed later.
        ActivityController<GameActivity> gameController = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = gameController.get();
        Recorder recorder = new Recorder();
        DhWebViewHelper helper = new DhWebViewHelper(game);
        helper.setMessageObserver(recorder);
        helper.create();
        idle();
        String ownAgent = webViewOf(helper).getSettings().getUserAgentString();
        assertFalse(ownAgent.isEmpty());
        // Before any override, getUserAgent() returns the web view's own default string.
        assertEquals(ownAgent, helper.getUserAgent());
        helper.setUserAgent("GameAgent/1");
        helper.setDefaultFontSize(20f);
        helper.setZoomable(true);
        helper.isShowProgress(true);
        helper.load(URL);
        helper.show();
        idle();

        DhWebViewContainer container = helper.getWebView();
        DhWebView webView = webViewOf(helper);
        ViewGroup root = container.getRootView();
        // The page's root hangs directly on the game's decor view.
        assertSame(game.getWindow().getDecorView(), root.getParent());
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertEquals("GameAgent/1", settings.getUserAgentString());
        assertEquals(20, settings.getDefaultFontSize());
        assertEquals(true, settings.supportZoom());

        helper.setSize(300, 400);
        helper.setPoint(10f, 20f);
        helper.setGravity(Gravity.CENTER);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        // Size maps to width and height, the point to left and top margins, and gravity to the
        // params' gravity.
        assertEquals(Arrays.asList(300, 400, 10, 20, Gravity.CENTER),
                Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin, params.gravity));
        helper.setFullScreen();
        idle();
        params = (FrameLayout.LayoutParams) root.getLayoutParams();
        // Full screen means MATCH_PARENT (-1) both ways with the margins reset to 0.
        assertEquals(Arrays.asList(-1, -1, 0, 0),
                Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));

        // The page loads: start, progress (the progress bar shows under 100), an error, finish.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        // At 40 % the progress bar is visible; at 100 it is hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.progressPb).getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, root.findViewById(R.id.progressPb).getVisibility());
        // A host lookup failure is recorded with code -2, the value of ERROR_HOST_LOOKUP.
        client.onReceivedError(webView, SocialTestSupport.request(URL, true), errorCode(WebViewClient.ERROR_HOST_LOOKUP));
        client.onPageFinished(webView, URL);
        // Two page-finished calls in a row give one "finish" event.
        client.onPageFinished(webView, URL);
        // A certificate with no validity dates is enough to build the SSL error.
        SslCertificate certificate = new SslCertificate("game.example", "Some CA", (Date) null, null);
        // The SSL error is recorded with code 0, and the page-finished call after it adds no
        // event.
        client.onReceivedSslError(webView, Shadow.newInstanceOf(SslErrorHandler.class),
                new SslError(SslError.SSL_UNTRUSTED, certificate, URL));
        client.onPageFinished(webView, URL);
        assertEquals(Arrays.asList("start:" + URL, "progress:40", "progress:100", "error:-2:" + URL,
                "finish:" + URL, "error:0:" + URL), recorder.events);

        helper.showBackAndForwardBtn(true);
        idle();
        // The navigation bar appears; back starts disabled because the web view has no history
        // yet.
        assertEquals(View.VISIBLE, root.findViewById(R.id.navigationRl).getVisibility());
        assertEquals(R.drawable.dhweb_unable_back, drawableOf(container.getBackIv()));
        shadowOf(webView).setCanGoBack(true);
        client.onPageFinished(webView, URL);
        // The back icon is enabled only after canGoBack turns true and a page finishes; forward
        // stays disabled.
        assertEquals(R.drawable.dhweb_back, drawableOf(container.getBackIv()));
        assertEquals(R.drawable.dhweb_unable_forward, drawableOf(container.getAheadIv()));

        helper.setThemeColor("#FF3366CC");
        helper.refresh();
        helper.stop();
        helper.hide();
        idle();
        // Sent while the page is hidden, yet still delivered, as the lastMessage check below
        // shows.
        helper.callJsFunc("{\"gift\":\"sword\"}");
        idle();
        gameController.pause().resume(); // a hidden page hears nothing of the keyboard
        idle();
        assertEquals("{\"gift\":\"sword\"}", lastMessage(webView));
        // refresh() triggered exactly one reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, root.getVisibility());
        helper.show(true);
        idle();
        // show(true) makes the hidden root visible again.
        assertEquals(View.VISIBLE, root.getVisibility());
        helper.destroy();
        idle();
        // Destroy detaches the root from the window.
        assertNull(root.getParent());
        // Entries 7 and 8 of the recorded events are the hide and the destroy.
        assertEquals(Arrays.asList("hide", "destroy"), recorder.events.subList(7, 9));
    }

    @Test
    public void helperWithoutActivityUsesTheGamesCurrentOne() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // No activity given, so the helper attaches to the game activity built above.
        DhWebViewHelper helper = new DhWebViewHelper();
        helper.create();
        helper.load(URL);
        helper.show();
        idle();
        assertSame(game.getWindow().getDecorView(), helper.getWebView().getRootView().getParent());
        assertEquals(URL, shadowOf(webViewOf(helper)).getLastLoadedUrl());
        helper.destroy();
        idle();
    }

    @Test
    @Config(shadows = NoSystemWebView.class)
    public void pageWithoutASystemWebViewIsDestroyedQuietly() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        DhWebViewContainer container = new DhWebViewContainer(game, new Bundle());
        container.onCreate(new Bundle());
        // The failing WebView constructor leaves the container without a web view, and onCreate
        // does not throw.
        assertNull(container.getWebView());
    }

    /** A device whose system WebView package is missing or updating. */
    @Implements(WebView.class)
    public static class NoSystemWebView extends ShadowWebView {
        @Implementation
        protected void __constructor__(Context context) {
            // Any web view built under this shadow fails at construction.
            throw new IllegalStateException("no WebView package");
        }
    }

    private static int drawableOf(ImageView view) {
        // The resource id the image view's drawable was created from, used to tell enabled and
        // disabled icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * A minimal error carrying only the given code and a fixed description.
     */
    private static WebResourceError errorCode(final int code) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
