/*
 * Opens the community popup through Utils and checks the user data, the JavaScript bridge and the
 * close path. User data is set twice, once as valid JSON and once as invalid text, and the page is
 * then opened in a PopupWindow. A BackgroundPop backdrop shows behind it, and the game is held in
 * portrait while it is open. The page calls the app through the DhWebviewBridge interface and gets
 * its replies back as evaluated JavaScript. A DESTROY jump closes everything, restores the
 * orientation and reports close once. Utils.onDestroy then clears the stored user.
 */
package com.solrolix;

import static com.dh.social.SocialTestSupport.argumentOf;
import static com.dh.social.SocialTestSupport.call;
import static com.dh.social.SocialTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dh.social.R;
import com.dh.social.SocialTestSupport;
import com.dh.social.SolroLixSocialhelper;
import com.dh.social.activitydatamanager.PopWindowManager;
import com.dh.social.view.BackgroundPop;
import com.example.game.GameActivity;
import com.example.game.NativeShadows;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

/** The community popup as the game opens it through Utils. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solrolix",
        shadows = {NativeShadows.ShadowUtils.class, NativeShadows.ShadowCustomerService.class})
public class UtilsSocialTest {

    @Before
    public void clearReceived() {
        // received is static, so each test starts with it empty.
        NativeShadows.received.clear();
    }

    @After
    public void resetSdk() {
        // Resets the SDK's shared state, such as the helper that holds the user JSON, so no test
        // sees another's data.
        SocialTestSupport.reset();
    }

    @Test
    public void popupGivesThePageTheUserAndClosesToTheGame() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Landscape is set first so the test can see the popup force portrait and the close
        // restore this value.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Utils.initSocialUserData("{\"userId\":\"u-1\",\"sdkVersion\":\"old\"}");
        // Invalid JSON must leave the earlier user in place: the page still gets u-1 below.
        Utils.initSocialUserData("not json");
        Utils.openSocial("https://community.example/home");
        idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        BackgroundPop backdrop = BackgroundPop.getInstance(game);
        assertTrue(popup.isShowing());
        assertTrue(backdrop.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        // The page is the mainWebView inside the popup's content view.
        ShadowWebView page = shadowOf((WebView) popup.getContentView().findViewById(R.id.mainWebView));
        assertEquals("https://community.example/home", page.getLastLoadedUrl());

        PopWindowManager bridge = (PopWindowManager) page.getJavascriptInterface("DhWebviewBridge");
        call(bridge::callAppFn, "getUserInfo", null, "cb");
        // The reply arrives as JavaScript that calls the callback named cb, and argumentOf pulls
        // out the JSON passed to it.
        JSONObject user = new JSONObject(argumentOf(page.getLastEvaluatedJavascript(), "cb"));
        assertEquals("u-1", user.getString("userId"));
        // The sdkVersion of "old" from the init data is replaced by the SDK's own fixed value.
        assertEquals("2020102300", user.getString("sdkVersion"));

        // An empty callback name is passed because this call expects no reply.
        call(bridge::callAppFn, "pageJump", "{\"code\":\"DESTROY\"}", "");
        assertFalse(popup.isShowing());
        assertFalse(backdrop.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        assertEquals(Collections.singletonList("onSocialCallback:close"), NativeShadows.received);

        Utils.onDestroy();
        // onDestroy must drop the stored user JSON.
        assertNull(SolroLixSocialhelper.getHelper(game).getCurrentUserInfoJson());
    }
}
