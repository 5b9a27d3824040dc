/*
 * Drives the game web view from the page's side. Each test opens a page inline in a Robolectric
 * GameActivity, sends it Base64-wrapped JSON through the bridge with send, and checks one of two
 * results: the reply the page got last, read with lastReply, or the events the Recorder heard.
 * Game data goes into the DhWebViewData singleton before a test asks for it. openPage and
 * clearGameData bracket every test so that this state and the helper do not carry into the next
 * one. The second test also checks that a page from another origin is neither answered nor obeyed.
 */
package com.dh.usdk.function.webview;

import static com.dh.usdk.function.webview.WebViewTestSupport.base64;
import static com.dh.usdk.function.webview.WebViewTestSupport.idle;
import static com.dh.usdk.function.webview.WebViewTestSupport.lastMessage;
import static com.dh.usdk.function.webview.WebViewTestSupport.lastReply;
import static com.dh.usdk.function.webview.WebViewTestSupport.send;
import static com.dh.usdk.function.webview.WebViewTestSupport.showInline;
import static com.dh.usdk.function.webview.WebViewTestSupport.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dh.usdk.function.webview.WebViewTestSupport.Recorder;
import com.dh.usdk.function.webview.manager.DhWebViewData;
import com.dh.usdk.function.webview.manager.DhWebViewHelper;
import com.dh.usdk.function.webview.viewcontainer.DhWebView;
import com.dhu.function.webview.R;
import com.example.game.GameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** What a page asks of the game through DhWebViewBridge, and what the game sends it. */
@RunWith(RobolectricTestRunner.class)
public class PageMessagesTest {

    /**
     * openPage sets these up afresh for each test; webView is the DhWebView inside helper that
     * send, lastReply and lastMessage talk to.
     */
    private GameActivity game;
    private Recorder recorder;
    private DhWebViewHelper helper;
    private DhWebView webView;

    @Before
    public void openPage() {
        // setup() takes the activity through create, start and resume, so it has a window the
        // inline view can be shown in.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        recorder = new Recorder();
        // showInline idles the main looper before it returns, so the page is already loaded and
        // shown when a test starts.
        helper = showInline(game, recorder, "https://game.example/page");
        webView = webViewOf(helper);
    }

    @After
    public void clearGameData() {
        // DhWebViewData.INSTANCE is shared by every test, so the data a test put in is emptied
        // here. Without this, the first step of getGameDataAnswersFromGameDataOrAsksTheGame could
        // find game data left over from another test and answer instead of forwarding.
        DhWebViewData.INSTANCE.setWebUserData("");
        DhWebViewData.INSTANCE.setWebGameData("");
        DhWebViewData.INSTANCE.setWebURLData("");
        // The idle after destroy lets work that destroy posted to the main looper finish before
        // the next test builds a new activity.
        helper.destroy();
        idle();
    }

    @Test
    public void pageMessagesReachTheGameAndBack() throws Exception {
        // Each update fills one of the three sections a page can ask for by name. The loop sends
        // each name and reads the reply under that same key; for example, getRoleInfo is answered
        // with {"getRoleInfo":{"userId":"r-42"}}.
        DhWebViewData.INSTANCE.updateUserData(new JSONObject("{\"userId\":\"r-42\"}"));
        DhWebViewData.INSTANCE.updateWebGameData(new JSONObject("{\"gameName\":\"Dragons\"}"));
        DhWebViewData.INSTANCE.updateWebURLData(new JSONObject("{\"api\":\"https://api.example\"}"));
        for (String[] ask : new String[][]{{"getRoleInfo", "userId", "r-42"},
                {"getGameInfo", "gameName", "Dragons"}, {"getUrlInfo", "api", "https://api.example"}}) {
            send(webView, "{\"native_method\":\"" + ask[0] + "\"}");
            assertEquals(ask[2], lastReply(webView).getJSONObject(ask[0]).getString(ask[1]));
        }
        // The test expects 0 both for the bottom of the screen rect and for the keyboard height in
        // this test window.
        send(webView, "{\"native_method\":\"getScreenRect\"}");
        assertEquals(0, lastReply(webView).getJSONObject("getScreenRect").getInt("bottom"));
        send(webView, "{\"native_method\":\"onKeyBoardHeight\"}");
        assertEquals(0, lastReply(webView).getInt("onKeyBoardHeight"));

        // callShare is expected to start a system chooser whose wrapped intent carries the page's
        // url as EXTRA_TEXT; getNextStartedActivity returns the intent the activity tried to
        // start.
        send(webView, "{\"native_method\":\"callShare\",\"callShare\":{\"url\":\"https://share.example/x\"}}");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://share.example/x",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The count arrives as the string "3" and is expected to become the int 3 on the
        // DhWebView. UAlbumTest shows a count of 1 limiting how many photos a page's file chooser
        // can check.
        send(webView, "{\"native_method\":\"setImageMaxCount\",\"setImageMaxCount\":{\"count\":\"3\"}}");
        assertEquals(3, webView.getMaxAlbumCount());
        // navigationRl is looked up from the root view of the helper's container, and after each
        // setThemeColor its background is read back as a ColorDrawable.
        View navigation = helper.getWebView().getRootView().findViewById(R.id.navigationRl);
        // The colour string is ARGB, so the expected int is 0xFF3366CC.
        send(webView, "{\"native_method\":\"setThemeColor\",\"setThemeColor\":{\"navigationBar\":\"#FF3366CC\"}}");
        assertEquals(0xFF3366CC, ((ColorDrawable) navigation.getBackground()).getColor());
        // A colour string that names no colour falls back to the navigation bar's own colour.
        send(webView, "{\"native_method\":\"setThemeColor\",\"setThemeColor\":{\"navigationBar\":\"blue-ish\"}}");
        assertEquals(Color.parseColor(game.getString(R.color.webView_navBar)),
                ((ColorDrawable) navigation.getBackground()).getColor());

        // Once type true is set, helper.goBack() is expected to send
        // {"setBackAction":{"type":true}} to the page, so the page learns of the back press.
        send(webView, "{\"native_method\":\"setBackAction\",\"setBackAction\":{\"type\":true}}");
        helper.goBack();
        idle();
        assertTrue(lastReply(webView).getJSONObject("setBackAction").getBoolean("type"));

        // A message without native_method, and text that is not JSON at all, are both expected to
        // reach the game unchanged through OnJsFuncCall, as the final events list checks.
        send(webView, "{\"level\":5}");
        send(webView, "not json");
        // callJsFunc goes the other way: the game's string should reach the page unchanged through
        // DhWebViewBridge.onMessage.
        helper.callJsFunc("{\"gift\":\"sword\"}");
        idle();
        assertEquals("{\"gift\":\"sword\"}", lastMessage(webView));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "uniwebview://" + base64("{\"a\":1}"));

        // hide should make the container GONE and call OnHide, and destroy should call OnDestroy.
        // The event list is checked only at the end, so its order proves every step above happened
        // in sequence.
        send(webView, "{\"native_method\":\"hide\"}");
        assertEquals(View.GONE, helper.getWebView().getRootView().getVisibility());
        send(webView, "{\"native_method\":\"destroy\"}");
        assertEquals(Arrays.asList("js:{\"level\":5}", "js:not json", "message:{\"a\":1}", "hide", "destroy"),
                recorder.events);
    }

    @Test
    public void getGameDataAnswersFromGameDataOrAsksTheGame() throws Exception {
        // With no game data set, getGameData is not answered; it is forwarded to the game as the
        // raw message.
        send(webView, "{\"native_method\":\"getGameData\"}");
        assertEquals(Collections.singletonList("js:{\"native_method\":\"getGameData\"}"), recorder.events);

        // Once game and user data exist, the reply bundles all three sections. getUrlInfo is never
        // set in this test, so it comes back as an empty object. The event count stays at 1, which
        // shows the game was not asked a second time.
        DhWebViewData.INSTANCE.updateWebGameData(new JSONObject("{\"gameName\":\"Dragons\"}"));
        DhWebViewData.INSTANCE.updateUserData(new JSONObject("{\"userId\":\"r-42\"}"));
        send(webView, "{\"native_method\":\"getGameData\"}");
        JSONObject gameData = lastReply(webView).getJSONObject("getGameData");
        assertEquals("Dragons", gameData.getJSONObject("getGameInfo").getString("gameName"));
        assertEquals("r-42", gameData.getJSONObject("getRoleInfo").getString("userId"));
        assertEquals(0, gameData.getJSONObject("getUrlInfo").length());
        assertEquals(1, recorder.events.size());

        // A page of another origin gets none of it and can't hide the view.
        webView.loadUrl("https://ads.example/");
        send(webView, "{\"native_method\":\"getRoleInfo\"}");
        send(webView, "{\"native_method\":\"hide\"}");
        // The last reply is still the getGameData reply from the game's own page, the view stays
        // VISIBLE and the game heard nothing new, so neither message from the new origin had any
        // effect.
        assertTrue(lastReply(webView).has("getGameData"));
        assertEquals(View.VISIBLE, helper.getWebView().getRootView().getVisibility());
        assertEquals(1, recorder.events.size());
    }
}
