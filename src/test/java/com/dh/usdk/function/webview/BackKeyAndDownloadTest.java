/*
 * Tests how DhWebViewManager answers the game's back key across stacked inline pages, and how a
 * page-started download is passed to the system DownloadManager. The manager is a process-wide
 * singleton, so its page list is cleared before use. Back returns false when no page is showing.
 * With stopBack set it is taken but nothing closes; otherwise it detaches the newest shown page.
 * The download test checks the queued request's title, destination and notification, then sends
 * the completion broadcast and looks for the log line.
 */
package com.dh.usdk.function.webview;

import static com.dh.usdk.function.webview.WebViewTestSupport.idle;
import static com.dh.usdk.function.webview.WebViewTestSupport.showInline;
import static com.dh.usdk.function.webview.WebViewTestSupport.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dh.usdk.function.webview.WebViewTestSupport.Recorder;
import com.dh.usdk.function.webview.manager.DhWebViewHelper;
import com.dh.usdk.function.webview.manager.DhWebViewManager;
import com.dh.usdk.function.webview.viewcontainer.DhWebView;
import com.example.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Jobs 10 and 11: the game's back key, and a download that a page starts. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyAndDownloadTest {

    @Test
    public void backKeyClosesTheNewestShowingPage() {
        DhWebViewManager manager = DhWebViewManager.getInstance();
        // The manager is process-wide: drop what earlier tests left in it.
        ReflectionHelpers.<List<?>>getField(manager, "viewVector").clear();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no pages at all, back is left to the game.
        assertFalse(manager.onKeyDown(game, KeyEvent.KEYCODE_BACK, back));

        DhWebViewHelper older = showInline(game, new Recorder(), "https://game.example/a");
        // Shown second, so this is the page back closes first.
        DhWebViewHelper newer = showInline(game, new Recorder(), "https://game.example/b");
        View olderRoot = older.getWebView().getRootView();
        View newerRoot = newer.getWebView().getRootView();
        manager.setStopBack(true);
        // With stopBack set, the key is still taken but the newer page stays attached.
        assertTrue(manager.onKeyDown(game, KeyEvent.KEYCODE_BACK, back));
        idle();
        assertEquals(game.getWindow().getDecorView(), newerRoot.getParent());
        manager.setStopBack(false);

        assertTrue(manager.onKeyDown(game, KeyEvent.KEYCODE_BACK, back));
        idle();
        // Back detaches the newer page's root and leaves the older one in place.
        assertNull(newerRoot.getParent());
        assertEquals(game.getWindow().getDecorView(), olderRoot.getParent());
        older.hide();
        idle();
        // A hidden page no longer takes the back key.
        assertFalse(manager.onKeyDown(game, KeyEvent.KEYCODE_BACK, back));
        older.destroy();
        idle();
    }

    @Test
    public void pageDownloadGoesToTheSystemDownloader() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        DhWebViewHelper helper = showInline(game, new Recorder(), "https://game.example/files");
        DhWebView webView = webViewOf(helper);
        // The file name comes from the Content-Disposition header, not from the URL's query.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://cdn.example/get?id=7", "Agent",
                "attachment; filename=\"patch.zip\"", "application/zip", 2048);

        DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Robolectric keeps queued requests in a static map on the shadow; with one request
        // counted, its only key is this download's id.
        Map<Long, DownloadManager.Request> requests =
                ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        long id = requests.keySet().iterator().next();
        DownloadManager.Request request = requests.get(id);
        assertEquals("patch.zip", shadowOf(request).getTitle().toString());
        // The destination ends in the same file name as the title.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/patch.zip"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
                shadowOf(request).getNotificationVisibility());

        // Completion is reported through the system broadcast carrying the download id that was
        // queued.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertTrue(ShadowLog.getLogsForTag("dh_webView").stream()
                .anyMatch(log -> log.msg.equals("download complete: " + id)));
        helper.destroy();
        idle();
    }
}
