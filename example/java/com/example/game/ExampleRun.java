/*
 * Runs the example game in one Robolectric test and walks three flows in order: the community
 * popup, customer service, and a DhWebViewHelper page. Each flow calls the SDK's static entry
 * points, drains the main looper and finds the resulting WebView in the view tree. The test then
 * plays the page by calling the registered JavaScript interface object directly. Results are read
 * back from ShadowWebView's last loaded URL and last evaluated script, and printed.
 * NativeShadows.received collects what the shadowed native callbacks were handed across all flows.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dh.social.activitydatamanager.PopWindowManager;
import com.dh.usdk.function.webview.bridge.DhWebViewBridge;
import com.dh.usdk.function.webview.interfaces.IWebViewMessage;
import com.dh.usdk.function.webview.manager.DhWebViewHelper;
import com.solrolix.CustomerService;
import com.solrolix.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/**
 * Starts the example game under Robolectric and, as a game would, opens the community popup, the
 * customer service page and a DhWebViewHelper page; it plays each page's part through the
 * JavaScript interfaces the SDK registers and prints every step.
 * Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solrolix",
        shadows = {NativeShadows.ShadowUtils.class, NativeShadows.ShadowCustomerService.class})
public class ExampleRun {

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so GameActivity.onCreate
        // has passed it to the SDK before any call below.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("game started: " + game.getClass().getSimpleName());

        // 1. Community popup
        Utils.initSocialUserData("{\"userId\":\"u-1\",\"name\":\"Alice\"}");
        Utils.openSocial("https://community.example/home");
        idle();
        // getLatestPopupWindow returns the most recent PopupWindow shown in the application, so
        // this relies on openSocial's popup being the last one; if none was shown the next line
        // throws.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView communityPage = findWebView(popup.getContentView());
        ShadowWebView community = shadowOf(communityPage);
        System.out.println("community popup showing: " + popup.isShowing()
                + ", loaded " + community.getLastLoadedUrl());
        // The page's side is played by calling the object registered under this exact name, as the
        // page's script would; the cast holds only if that object is a PopWindowManager.
        PopWindowManager page = (PopWindowManager) community.getJavascriptInterface("DhWebviewBridge");
        page.callAppFn("getUserInfo", "", "onUser");
        idle();
        System.out.println("page got: " + decodeCall(community.getLastEvaluatedJavascript()));
        // The argument goes in Base64-encoded; the print after idle() shows whether the popup
        // survived this request.
        page.callAppFn("pageJump", base64("{\"code\":\"DESTROY\"}"), "");
        idle();
        System.out.println("community popup showing after DESTROY: " + popup.isShowing());

        // 2. Customer service
        CustomerService.initCustomerService("{\"game\":\"Demo\",\"bundle_id\":\"com.example.game\","
                + "\"language\":\"en\",\"sid\":\"3\",\"role_id\":\"r-9\",\"vip\":\"2\",\"name\":\"Hero\"}");
        CustomerService.openCustomerService();
        idle();
        // findWebView visits children last to first, so the WebView added on top of the game's
        // surface is found rather than anything beneath it.
        WebView servicePage = findWebView(game.getWindow().getDecorView());
        ShadowWebView service = shadowOf(servicePage);
        System.out.println("customer service loaded " + service.getLastLoadedUrl());
        // This interface name differs in case from the community one ("DhWebviewBridge"), so each
        // lookup must use its exact spelling.
        DhWebViewBridge bridge = (DhWebViewBridge) service.getJavascriptInterface("DhWebViewBridge");
        // Messages to this bridge are Base64-encoded JSON whose native_method field names the
        // action.
        bridge.send(base64("{\"native_method\":\"getGameData\"}"));
        idle();
        System.out.println("page got: " + service.getLastEvaluatedJavascript());
        bridge.send(base64("{\"native_method\":\"destroy\"}"));
        idle();

        // 3. A web view in the game's window
        DhWebViewHelper helper = new DhWebViewHelper(game);
        // The helper is created before the observer, URL and show call are given to it, the order
        // this flow uses.
        helper.create();
        helper.setMessageObserver(new PrintingObserver());
        helper.load("https://news.example/today");
        helper.show(false);
        idle();
        WebView newsPage = findWebView(game.getWindow().getDecorView());
        System.out.println("helper page loaded " + shadowOf(newsPage).getLastLoadedUrl());
        // A back key down goes through Activity.dispatchKeyEvent to GameActivity.onKeyDown, which
        // offers it to DhWebViewManager first; the print shows whether the helper page is still in
        // the window and whether the key fell through to finishing the game.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        System.out.println("after back key: helper page showing " + (findWebView(game.getWindow().getDecorView()) != null)
                + ", game finishing " + game.isFinishing());

        // Lists, in call order, what the shadowed native callbacks recorded during all three
        // flows.
        System.out.println("native callbacks received: " + NativeShadows.received);
    }

    // Runs every task queued on the main looper, so work the SDK posted is done before the test
    // inspects views or scripts.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // NO_WRAP keeps the output on one line with no trailing newline; for example, the text "hi"
    // becomes "aGk=".
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** javascript:f('BASE64') -> f(decoded text) */
    private static String decodeCall(String js) {
        // open is the first "('" and the payload ends at the last "')", so the script must contain
        // both; for example, javascript:onUser('e30=') prints as onUser({}).
        int open = js.indexOf("('");
        String payload = js.substring(open + 2, js.lastIndexOf("')"));
        return js.substring("javascript:".length(), open) + "("
                + new String(Base64.decode(payload, Base64.NO_WRAP), StandardCharsets.UTF_8) + ")";
    }

    // Depth-first search that returns the first WebView met, checking later-added (topmost)
    // children first; it returns null when the tree has none.
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Observer handed to the helper; it prints each event it receives except progress changes,
    // which it ignores.
    private static class PrintingObserver implements IWebViewMessage {
        @Override public void OnDestroy() { System.out.println("observer: OnDestroy"); }
        @Override public void OnPageStart(String url) { System.out.println("observer: OnPageStart " + url); }
        @Override public void OnPageFinish(String url) { System.out.println("observer: OnPageFinish " + url); }
        @Override public void OnPageError(String url, int code, String desc) { System.out.println("observer: OnPageError " + code); }
        @Override public void OnPageProgressChanged(String url, float process) { }
        @Override public void OnHide() { System.out.println("observer: OnHide"); }
        @Override public void OnJsFuncCall(String params) { System.out.println("observer: OnJsFuncCall " + params); }
        @Override public void OnMessageReceived(String msg) { System.out.println("observer: OnMessageReceived " + msg); }
    }
}
