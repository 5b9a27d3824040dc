/*
 * Opens the community page from a GameActivity, either as a MyPopupWindow through openSocial or as
 * SolroLixSocialActivity through openSocialAlone, and replays page calls through the bridge object
 * the WebView exposes. playPageCalls checks the scripts evaluated back into the page, the share
 * chooser, the bar colours, reload, the error view and full-screen video. playBack checks the back
 * order. closed counts the close callbacks that both open methods receive.
 */
package com.dh.social;

import static com.dh.social.SocialTestSupport.argumentOf;
import static com.dh.social.SocialTestSupport.call;
import static com.dh.social.SocialTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.dh.social.SocialTestSupport.Page;
import com.dh.social.activitydatamanager.PopWindowManager;
import com.dh.social.constant.ScreenType;
import com.dh.social.view.MyPopupWindow;
import com.example.game.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 2 and 3: the community page's calls, in the popup and in SolroLixSocialActivity. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPageTest {
    private static final String URL = "https://community.example/home";
    private static final String OTHER_URL = "https://community.example/post/7";

    private GameActivity game;
    /**
     * Incremented by the close callback passed to openSocial and openSocialAlone.
     */
    private int closed;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The user id "u-1" set here is what getUserInfo must answer on the community's pages.
        SolroLixSocialhelper.getHelper(game).initSocialUserData("{\"userId\":\"u-1\"}");
    }

    @After
    public void resetSdk() {
        SocialTestSupport.reset();
    }

    @Test
    public void popupAnswersPageCalls() {
        PopupWindow popup = openPopup();
        WebView webView = popup.getContentView().findViewById(R.id.mainWebView);
        playPageCalls(game, popup.getContentView(), webView, page(webView), popup::dismiss);
        // Back only left the video, so the popup is still showing.
        assertTrue(popup.isShowing());
    }

    @Test
    public void activityAnswersPageCalls() {
        SolroLixSocialActivity activity = openActivity().get();
        WebView webView = activity.findViewById(R.id.mainWebView);
        playPageCalls(activity, activity.getWindow().getDecorView(), webView, page(webView),
                () -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ownScreenLocksOrientationAndReportsClose() {
        // A portrait screen type has to lock the Activity to SENSOR_PORTRAIT.
        SolroLixSocialhelper.getHelper(game).setScreenType(ScreenType.portrait);
        ActivityController<SolroLixSocialActivity> controller = openActivity();
        SolroLixSocialActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(URL, shadowOf((WebView) activity.findViewById(R.id.mainWebView)).getLastLoadedUrl());

        // pageJump with code DESTROY finishes the Activity; the close callback counts only once
        // the controller drives it through destroy.
        call(page(activity.findViewById(R.id.mainWebView)), "pageJump", "{\"code\":\"DESTROY\"}", "");
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, closed);
    }

    @Test
    public void popupBackRunsPageActionThenHistoryThenCloses() {
        PopupWindow popup = openPopup();
        WebView webView = popup.getContentView().findViewById(R.id.mainWebView);
        playBack(page(webView), webView, popup::dismiss);
        // The third back closes the popup and runs the close callback once.
        assertFalse(popup.isShowing());
        assertEquals(1, closed);
    }

    @Test
    public void activityBackRunsPageActionThenHistoryThenFinishes() {
        SolroLixSocialActivity activity = openActivity().get();
        WebView webView = activity.findViewById(R.id.mainWebView);
        playBack(page(webView), webView, () -> activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    private PopupWindow openPopup() {
        SolroLixSocialhelper.getHelper(game).openSocial(URL, () -> closed++);
        // The latest popup the application shadow recorded is the one openSocial showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof MyPopupWindow);
        assertTrue(popup.isShowing());
        return popup;
    }

    private ActivityController<SolroLixSocialActivity> openActivity() {
        SolroLixSocialhelper.getHelper(game).openSocialAlone(URL, () -> closed++);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Resolving the intent proves that the manifest declares the Activity.
        assertNotNull(game.getPackageManager().resolveActivity(intent, 0));
        assertEquals(SolroLixSocialActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SolroLixSocialActivity.class, intent).setup();
    }

    private static Page page(WebView webView) {
        // The bridge registered as DhWebviewBridge is the PopWindowManager for the popup and the
        // Activity itself otherwise; both are adapted to Page through callAppFn.
        Object bridge = shadowOf(webView).getJavascriptInterface("DhWebviewBridge");
        return bridge instanceof PopWindowManager ? ((PopWindowManager) bridge)::callAppFn
                : ((SolroLixSocialActivity) bridge)::callAppFn;
    }

    private static void playPageCalls(Activity host, View root, WebView webView, Page page, Runnable back) {
        ShadowWebView shadow = shadowOf(webView);
        // getSystemPower answers through the script function named power with {"off":true}.
        call(page, "getSystemPower", null, "power");
        assertEquals("{\"off\":true}", argumentOf(shadow.getLastEvaluatedJavascript(), "power"));

        // The user goes only to pages of the community's origin; file pages reach no other origin.
        call(page, "getUserInfo", null, "user");
        assertTrue(argumentOf(shadow.getLastEvaluatedJavascript(), "user").contains("u-1"));
        webView.loadUrl("https://ads.example/");
        call(page, "getUserInfo", null, "ad");
        // The last script is still the earlier answer to user, so nothing was evaluated for the
        // page at the other origin.
        assertTrue(shadow.getLastEvaluatedJavascript().startsWith("javascript:user("));
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // callShare starts a chooser that wraps a share intent carrying the URL as its text.
        call(page, "callShare", "{\"url\":\"" + OTHER_URL + "\"}", "");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(OTHER_URL, share.getStringExtra(Intent.EXTRA_TEXT));

        // A colour with alpha, #FF3366CC, has to reach both bars unchanged.
        call(page, "changeStatusBarColor", "{\"color\":\"#FF3366CC\"}", "");
        assertEquals(0xFF3366CC, host.getWindow().getStatusBarColor());
        assertEquals(0xFF3366CC, host.getWindow().getNavigationBarColor());

        // pageReload loads the URL it is given, not the first one.
        call(page, "pageReload", "{\"url\":\"" + OTHER_URL + "\"}", "");
        assertEquals(OTHER_URL, shadow.getLastLoadedUrl());

        // A failed sub-resource leaves the page; a failed page shows the error view, a tap reloads.
        View errorView = root.findViewById(R.id.errorPageLayout);
        WebViewClient client = shadow.getWebViewClient();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // A main-frame error shows the error view, and a failed sub-resource does not. A tap hides
        // the view again and reloads the first URL, not the last one loaded.
        client.onReceivedHttpError(webView, request(OTHER_URL + "/a.png", false), notFound);
        assertEquals(View.GONE, errorView.getVisibility());
        client.onReceivedHttpError(webView, request(OTHER_URL, true), notFound);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        errorView.performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(URL, shadow.getLastLoadedUrl());
        // The older error callback, here with -2 and an unresolved host, also shows the error
        // view.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        assertEquals(View.VISIBLE, errorView.getVisibility());

        // Full-screen video goes into fl_video; back leaves it.
        View video = new View(host);
        boolean[] videoHidden = {false};
        // Showing a custom view moves the video into fl_video and hides the WebView; back runs the
        // hide callback and restores both.
        shadow.getWebChromeClient().onShowCustomView(video, () -> videoHidden[0] = true);
        View videoFrame = root.findViewById(R.id.fl_video);
        assertSame(videoFrame, video.getParent());
        assertEquals(View.VISIBLE, videoFrame.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        back.run();
        assertTrue(videoHidden[0]);
        assertNull(video.getParent());
        assertEquals(View.GONE, videoFrame.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    private static void playBack(Page page, WebView webView, Runnable back) {
        ShadowWebView shadow = shadowOf(webView);
        // With an ACTION back action, back only evaluates goHome('') on the page and does not
        // touch the history.
        call(page, "setBackAction", "{\"type\":\"ACTION\",\"actionName\":\"goHome\"}", "");
        shadow.pushEntryToHistory(URL); // the page went on to another page
        shadow.pushEntryToHistory(OTHER_URL);
        back.run();
        // The script runs through the main looper, so it is idled before the check.
        SocialTestSupport.idle();
        assertEquals("javascript:goHome('')", shadow.getLastEvaluatedJavascript());
        assertEquals(0, shadow.getGoBackInvocations());

        // With NONE, back goes back in the two-entry history.
        call(page, "setBackAction", "{\"type\":\"NONE\",\"actionName\":\"\"}", "");
        back.run();
        assertEquals(1, shadow.getGoBackInvocations());
        // After one goBack only one entry is left, so this back closes the container instead; the
        // callers assert that it is closed.
        back.run();
        SocialTestSupport.idle();
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
