/*
 * Opens the customer service page the way the game does and follows one round trip through it. The
 * test runs over a GameActivity, with native utilities and callbacks shadowed. initCustomerService
 * takes a JSON object of game and role data, and openCustomerService puts a DhWebView into the
 * activity's window. Messages go in through send and come back through lastReply. The destroy
 * message must take the page down and tell the game it closed, which the shadows record in
 * NativeShadows.received.
 */
package com.solrolix;

import static com.dh.usdk.function.webview.WebViewTestSupport.findWebView;
import static com.dh.usdk.function.webview.WebViewTestSupport.idle;
import static com.dh.usdk.function.webview.WebViewTestSupport.lastReply;
import static com.dh.usdk.function.webview.WebViewTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.dh.usdk.function.webview.viewcontainer.DhWebView;
import com.example.game.GameActivity;
import com.example.game.NativeShadows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The customer service page as the game opens it through CustomerService. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solrolix",
        shadows = {NativeShadows.ShadowUtils.class, NativeShadows.ShadowCustomerService.class})
public class CustomerServicePageTest {

    @Test
    public void pageGetsTheGameDataAndClosesToTheGame() throws Exception {
        // received is static and shared across tests, so it is cleared before the page can add to
        // it.
        NativeShadows.received.clear();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // These fields come back under getGameData below: game becomes gameName, role_id becomes
        // userId, and name becomes userName.
        CustomerService.initCustomerService("{\"game\":\"Dragons\",\"bundle_id\":\"com.example.game\","
                + "\"language\":\"en\",\"sid\":\"s-7\",\"role_id\":\"r-42\",\"vip\":\"3\","
                + "\"name\":\"Aria\",\"avatar\":\"https://cdn.example/a.png\"}");
        CustomerService.openCustomerService();
        // Runs posted work so the web view is attached and has loaded before it is looked up.
        idle();

        DhWebView webView = findWebView(game.getWindow().getDecorView());
        assertEquals(CustomerService.openUrl, shadowOf(webView).getLastLoadedUrl());
        // The ancestor three levels up is the page root, whose visibility and detachment are
        // checked, so this depends on how the layout nests.
        View root = (View) webView.getParent().getParent().getParent();
        assertEquals(View.VISIBLE, root.getVisibility());

        send(webView, "{\"native_method\":\"getGameData\"}");
        JSONObject gameData = lastReply(webView).getJSONObject("getGameData");
        assertEquals("Dragons", gameData.getJSONObject("getGameInfo").getString("gameName"));
        assertEquals("r-42", gameData.getJSONObject("getRoleInfo").getString("userId"));
        assertEquals("Aria", gameData.getJSONObject("getRoleInfo").getString("userName"));
        // This address is not in the init JSON, so the reply adds it from somewhere other than the
        // data passed in.
        assertEquals("https://chat-api.example", gameData.getJSONObject("getUrlInfo").getString("aics_http_addr"));

        send(webView, "{\"native_method\":\"destroy\"}");
        // Destroy must detach the whole root, leaving no web view in the window.
        assertNull(root.getParent());
        assertNull(findWebView(game.getWindow().getDecorView()));
        assertEquals(Collections.singletonList("onCustomerServiceCallback:close"), NativeShadows.received);
    }
}
