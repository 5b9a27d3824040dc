/*
 * Drives the album picker end to end under Robolectric. A MediaStoreStandIn supplies images and
 * videos. openAlbum initialises a UAlbum with a type and maximum count, then waits for the grid
 * with every thumbnail loaded. Clicks on cells and dialog buttons are checked through what the
 * open callback records in picked. Further tests cover the max-count lock on check boxes, the
 * preview activity's pinch zoom and result, and a DhWebViewHelper page whose file chooser goes
 * through the album. setUp grants READ_MEDIA_IMAGES before any init, and tearDown clears the
 * album's static caches.
 */
package com.dh.usdk.support.ualbum;

import static com.dh.usdk.support.ualbum.MediaStoreStandIn.idleUntil;
import static com.dh.usdk.support.ualbum.MediaStoreStandIn.loadedGrid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.usdk.function.webview.bridge.DhWebViewBridge;
import com.dh.usdk.function.webview.manager.DhWebViewHelper;
import com.dh.usdk.support.ualbum.common.ToolsKt;
import com.dh.usdk.support.ualbum.loader.data.SourceData;
import com.dh.usdk.support.ualbum.view.UAlbumPreviewActivity;
import com.dh.usdk.support.ualbum.view.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 12, 13 and 5: the album picker, its preview, and a page's photo upload through it. */
@RunWith(RobolectricTestRunner.class)
public class UAlbumTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private MediaStoreStandIn media;
    private Activity activity;
    /** What the album's callbacks received: [list, original] each. */
    private final List<List<Object>> picked = new ArrayList<>();

    @Before
    public void setUp() {
        media = MediaStoreStandIn.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted on the application so that init's check passes, which is why
        // openAlbum can require init to report true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        MediaStoreStandIn.resetCaches();
    }

    /** init with the permission held, then open; the grid once every thumbnail has arrived. */
    private GridView openAlbum(UAlbum album, int type, int maxCount) throws Exception {
        List<Boolean> inited = new ArrayList<>();
        // init answers through a callback, so openAlbum waits with idleUntil until the callback
        // has run, then requires exactly one true.
        album.init(activity, new UAlbumConfig(type, maxCount), ok -> {
            inited.add(ok);
            return null;
        });
        idleUntil(() -> !inited.isEmpty());
        assertEquals(List.of(true), inited);
        open(album);
        return loadedGrid();
    }

    private void open(UAlbum album) {
        // Every call of the open callback is recorded as [list, original], including the calls
        // that hand back null.
        album.open(activity, (list, original) -> {
            picked.add(Arrays.asList(list, original));
            return null;
        });
    }

    private static CheckBox checkBox(GridView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.cb_check);
    }

    private static void click(int id) {
        // The button is looked up in the latest dialog, and the looper is idled so the click's
        // posted work has finished.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneHandsBackTheCheckedItemsNewestFirstWithTheOriginalToggle() throws Exception {
        // Rows are added out of date order: images at 1000, 3000 and 2000, and videos at 4000 and
        // 500. Newest first, the mp4 is cell 0, the 3000 image is cell 1, the 2000 and 1000 images
        // follow, and the mov at 500 is last.
        media.addImage(folder.getRoot(), 300, 200, 1000);
        long newest = media.addImage(folder.getRoot(), 200, 300, 3000);
        media.addImage(folder.getRoot(), 400, 400, 2000);
        media.addVideo(folder.newFile("v.mp4"), "video/mp4", 4000, 65_000);
        media.addVideo(folder.newFile("v.mov"), "video/quicktime", 500, 2_000);
        GridView grid = openAlbum(new UAlbum(), 0x11, 2);

        assertEquals(5, grid.getCount());
        // 65_000 ms of video is shown as minutes and seconds: 65 s gives 01:05.
        assertEquals("01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_during)).getText());
        assertEquals("content://media/external/images/media/" + newest,
                ((SourceData) grid.getItemAtPosition(1)).getOriginPath());
        // Comparing with the placeholder's width proves a real thumbnail replaced it. Cells 1 to 3
        // are the three images, and each thumbnail is expected to be square whatever the source's
        // shape.
        int placeholder = ToolsKt.getDefaultBitmap(activity).getWidth();
        for (int i = 1; i < 4; i++) {
            Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.iv_thumb)).getDrawable()).getBitmap();
            assertEquals(thumb.getWidth(), thumb.getHeight());
            assertNotEquals(placeholder, thumb.getWidth());
        }

        // Checking cells 1 and 3 reaches the max count of 2, and the original toggle is turned on
        // before Done. The callback should get those two items in grid order together with true,
        // and the dialog should close.
        checkBox(grid, 1).performClick();
        checkBox(grid, 3).performClick();
        click(R.id.cb_original);
        click(R.id.tv_done);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(Arrays.asList(grid.getItemAtPosition(1), grid.getItemAtPosition(3)), true), picked.get(0));
    }

    @Test
    public void cancelBackAndOpenBeforeInitHandBackNull() throws Exception {
        // open on an album that was never initialised is expected to hand back null and false;
        // this is the first of the three none entries.
        open(new UAlbum());
        media.addImage(folder.getRoot(), 40, 40, 1000);
        UAlbum album = new UAlbum();
        // A cell is checked and then Cancel is pressed, which gives the second none.
        GridView grid = openAlbum(album, 1, 2);
        checkBox(grid, 0).performClick();
        click(R.id.tv_cancel);
        // Opening the same album again shows a dialog with the earlier check cleared, and the back
        // press closes it with the third none.
        open(album);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checkBox(dialog.findViewById(R.id.gv_album), 0).isChecked());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        List<Object> none = Arrays.asList(null, false);
        assertEquals(List.of(none, none, none), picked);
    }

    @Test
    public void checkingMaxCountLocksTheUncheckedCellsUntilOneIsUnchecked() throws Exception {
        // The dates 1000 to 1002 make cell 0 the 1002 image and cell 2 the oldest.
        for (int i = 0; i < 3; i++) {
            media.addImage(folder.getRoot(), 40, 40, 1000 + i);
        }
        GridView grid = openAlbum(new UAlbum(), 1, 2);
        checkBox(grid, 0).performClick();
        // With one of two allowed checks made, unchecked cells stay enabled. The second check
        // disables only the unchecked cell 2, while checked cells stay enabled so they can still
        // be unchecked.
        assertTrue(checkBox(grid, 2).isEnabled());
        checkBox(grid, 1).performClick();
        assertFalse(checkBox(grid, 2).isEnabled());
        assertTrue(checkBox(grid, 1).isEnabled());
        // Unchecking cell 1 frees a place and enables cell 2 again, so the final pick is cells 0
        // and 2 in grid order.
        checkBox(grid, 1).performClick();
        assertTrue(checkBox(grid, 2).isEnabled());
        checkBox(grid, 2).performClick();
        click(R.id.tv_done);
        assertEquals(Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(2)), picked.get(0).get(0));
    }

    /** A tap on an image previews it; the preview's Done with a new selection checks the cell. */
    @Test
    public void previewZoomsTogglesAndItsResultChecksTheCell() throws Exception {
        media.addImage(folder.getRoot(), 60, 90, 1000);
        GridView grid = openAlbum(new UAlbum(), 1, 2);
        SourceData item = (SourceData) grid.getItemAtPosition(0);
        // Tapping the cell itself, not its check box, starts the preview for a result, passing the
        // item's origin path and its current checked state, which is false here.
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(item.getOriginPath(), started.intent.getStringExtra(UAlbumPreviewActivity.IMG_PATH));
        assertFalse(started.intent.getBooleanExtra(UAlbumPreviewActivity.CHECKED, true));

        // The preview is built from the very intent the grid started, so it receives the same
        // extras.
        UAlbumPreviewActivity preview = Robolectric.buildActivity(UAlbumPreviewActivity.class, started.intent).setup().get();
        PhotoView photo = preview.findViewById(R.id.iv_original);
        // The drawable appears only once the album's workers have loaded the image, so the fitted
        // matrix is read after that.
        idleUntil(() -> photo.getDrawable() != null);
        float[] fitted = new float[9];
        float[] zoomed = new float[9];
        photo.getImageMatrix().getValues(fitted);
        pinch(photo);
        photo.getImageMatrix().getValues(zoomed);
        // pinch doubles the finger span from 200 to 400 px; the test requires only that the scale
        // grows beyond 1.5 times the fitted one.
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.5f);

        // tv_select toggles the check box. Done with a state that differs from the one passed in
        // should finish with RESULT_CODE and the image path.
        preview.findViewById(R.id.tv_select).performClick();
        assertTrue(((CheckBox) preview.findViewById(R.id.cb_select)).isChecked());
        preview.findViewById(R.id.tv_done).performClick();
        assertTrue(preview.isFinishing());
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(UAlbumPreviewActivity.RESULT_CODE, shadowOf(preview).getResultCode());
        assertEquals(item.getOriginPath(), result.getStringExtra(UAlbumPreviewActivity.IMG_PATH));
        // receiveResult delivers the preview's result to the activity the album opened it from,
        // which is expected to mark both the item and its cell as checked.
        shadowOf(activity).receiveResult(started.intent, UAlbumPreviewActivity.RESULT_CODE, result);
        assertTrue(item.isChecked());
        assertTrue(checkBox(grid, 0).isChecked());

        // Done with the selection as it came: no result.
        started.intent.putExtra(UAlbumPreviewActivity.CHECKED, true);
        // Same intent, now with CHECKED true, and nothing toggled: Done is expected to leave the
        // activity's default RESULT_CANCELED.
        UAlbumPreviewActivity unchanged = Robolectric.buildActivity(UAlbumPreviewActivity.class, started.intent).setup().get();
        unchanged.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
    }

    /** Two fingers moving apart from a span of 200 px to one of 400 px. */
    private static void pinch(View view) {
        // Pointer 1 gets id 1 to match the pointer index encoded in the POINTER_DOWN action;
        // pointer 0 keeps the default id 0.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        // The pointer index is packed into the action's high bits, so this action reads as the
        // second finger going down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Step 0 puts one finger down, step 1 adds the second, and steps 2 to 11 move each finger
        // 10 px outward. At step 11 the x values are 0 and 400, a span of 400 px compared with the
        // starting 200.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? pointerDown : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = 100 - Math.max(0, step - 1) * 10;
            coords[1].x = 300 + Math.max(0, step - 1) * 10;
            // Event time advances 10 ms per step. Step 0 passes a pointer count of 1, so only the
            // first coords are used for it.
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, action, step == 0 ? 1 : 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** A game web view's page picks photos with the maximum it set; cancelling hands it null. */
    @Test
    public void pageFileChooserGetsTheCompressedCopiesOrNull() throws Exception {
        media.addImage(folder.getRoot(), 40, 40, 1000);
        media.addImage(folder.getRoot(), 40, 40, 2000);
        // This helper is opened without an observer; only the page's bridge and chrome client are
        // used.
        DhWebViewHelper helper = new DhWebViewHelper(activity);
        helper.create();
        helper.load("https://game.example/");
        helper.show(false);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = helper.getWebView().getWebView();
        ShadowWebView page = shadowOf(webView);
        // A max count of 1 is sent through the bridge, so once one photo is checked the other cell
        // should be disabled.
        String message = "{\"native_method\":\"setImageMaxCount\",\"setImageMaxCount\":{\"count\":\"1\"}}";
        ((DhWebViewBridge) page.getJavascriptInterface("DhWebViewBridge")).send(Base64.encodeToString(message.getBytes(), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();

        List<Uri[]> received = new ArrayList<>();
        // Calling the chrome client's onShowFileChooser the way the WebView would opens the album.
        // received::add serves as the ValueCallback, and the chooser params are null.
        page.getWebChromeClient().onShowFileChooser(webView, received::add, null);
        GridView grid = loadedGrid();
        checkBox(grid, 1).performClick();
        assertFalse(checkBox(grid, 0).isEnabled());
        click(R.id.tv_done);
        // Done is expected to hand the page a file uri for the checked item's compressed copy,
        // which must already exist on disk.
        File copy = new File(((SourceData) grid.getItemAtPosition(1)).getCompressPath());
        assertTrue(copy.isFile());
        assertArrayEquals(new Uri[] {Uri.fromFile(copy)}, received.get(0));

        // A second chooser that is cancelled should hand null to the callback, so received ends as
        // the earlier array followed by null.
        page.getWebChromeClient().onShowFileChooser(webView, received::add, null);
        loadedGrid();
        click(R.id.tv_cancel);
        assertEquals(Arrays.asList(received.get(0), null), received);
    }
}
