package com.dh.social;

import static com.dh.usdk.support.ualbum.MediaStoreStandIn.loadedGrid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import com.dh.usdk.support.ualbum.MediaStoreStandIn;
import com.dh.usdk.support.ualbum.R;
import com.dh.usdk.support.ualbum.loader.AlbumLoaderManager;
import com.dh.usdk.support.ualbum.loader.data.SourceData;
import com.example.game.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** A community page's file chooser, in the popup and in its own screen, picks through the album. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPhotoUploadTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private GameActivity game;
    /**
     * Each call of the chooser's callback appends one entry in order, so index 0 is the first
     * choice and index 1 the second; a cancelled choice is stored as null.
     */
    private final List<Uri[]> received = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        MediaStoreStandIn media = MediaStoreStandIn.register();
        // Two images, so the grid has items at positions 0 and 1 for choose() to tick.
        media.addImage(folder.getRoot(), 40, 40, 1000);
        media.addImage(folder.getRoot(), 40, 40, 2000);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Granted on the application after setup, before any chooser opens the album.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void resetSdk() {
        SocialTestSupport.reset();
        MediaStoreStandIn.resetCaches();
    }

    private GridView choose(WebView webView) throws Exception {
        // received::add serves as the ValueCallback, so whatever the SDK delivers for this chooser
        // lands in the list.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null);
        GridView grid = loadedGrid();
        // Ticking cb_check on both children selects both images; this needs the grid to have laid
        // out at least two children.
        grid.getChildAt(0).findViewById(R.id.cb_check).performClick();
        grid.getChildAt(1).findViewById(R.id.cb_check).performClick();
        return grid;
    }

    private static Uri copyOf(GridView grid, int position) {
        // The expected popup result: the item's compressed path, wrapped as a file Uri.
        return Uri.fromFile(new File(((SourceData) grid.getItemAtPosition(position)).getCompressPath()));
    }

    private static void click(int id) {
        // The album runs as a dialog, so its buttons are found on the latest dialog; idling
        // afterwards lets the result reach the callback.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        SocialTestSupport.idle();
    }

    @Test
    public void popupPageGetsTheCompressedCopiesOrNull() throws Exception {
        SolroLixSocialhelper.getHelper(game).openSocial("https://community.example/home", null);
        WebView webView = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.dh.social.R.id.mainWebView);
        // The popup loads the album as it opens: wait for the album's work thread, then its answer.
        CountDownLatch loaded = new CountDownLatch(1);
        // A countdown posted to the album's work handler runs only after the work queued before
        // it, so await() returns once the load queued at open has run.
        AlbumLoaderManager.Companion.getInstance().getMWorkHandler().post(loaded::countDown);
        loaded.await();
        // The loader's answer is then handled on the main looper, which this idle drains.
        SocialTestSupport.idle();

        GridView grid = choose(webView);
        click(R.id.tv_done);
        // Done with two ticked items gives the compressed copies in grid order.
        assertArrayEquals(new Uri[] {copyOf(grid, 0), copyOf(grid, 1)}, received.get(0));

        choose(webView);
        click(R.id.tv_cancel);
        // The second chooser, cancelled, gives the callback null.
        assertEquals(null, received.get(1));
    }

    @Test
    public void ownScreenPageGetsTheOriginals() throws Exception {
        SolroLixSocialhelper.getHelper(game).openSocialAlone("https://community.example/home", null);
        // openSocialAlone starts the screen through an intent, which the test picks up and builds
        // itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(SolroLixSocialActivity.class, intent).setup().get();
        // The new screen has its own application handle, so the grant is repeated there.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        GridView grid = choose(screen.findViewById(com.dh.social.R.id.mainWebView));
        // Ticking "original" before done switches the result from compressed copies to origin
        // paths.
        click(R.id.cb_original);
        click(R.id.tv_done);
        // Origin paths are parsed as they stand instead of being wrapped as file Uris.
        assertArrayEquals(new Uri[] {Uri.parse(((SourceData) grid.getItemAtPosition(0)).getOriginPath()),
                Uri.parse(((SourceData) grid.getItemAtPosition(1)).getOriginPath())}, received.get(0));
    }
}
