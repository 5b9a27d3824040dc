/*
 * Stands in for the media store. register installs this provider under the "media" authority. The
 * add methods write rows, and for images a real PNG file too. query filters rows by table and MIME
 * type, and openFile serves a row's file by the id in the uri's last segment. The static helpers
 * serve album tests: they wait for the album's background threads by idling the main looper in a
 * polling loop, return the grid once every cell is loaded, and clear the album's static caches
 * between tests.
 */
package com.dh.usdk.support.ualbum;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.GridView;

import com.dh.usdk.support.ualbum.loader.data.SourceData;
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The system's media store ("media" authority) as the album queries it, over real files. */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * One map per item. A row's id is its list index plus one, and openFile relies on this to find
     * the row again.
     */
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public static MediaStoreStandIn register() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** A width x height PNG added as an image taken at dateAdded (seconds); its id. */
    public long addImage(File dir, int width, int height, long dateAdded) throws IOException {
        // File names follow the row count, so each image gets its own file; for example, the first
        // is img0.png with id 1.
        File file = new File(dir, "img" + rows.size() + ".png");
        // A black RGB image of the given size, written as a real PNG, so the album decodes actual
        // pixels and dimensions.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return add("images", file, "image/png", dateAdded, 0);
    }

    public long addVideo(File file, String mime, long dateAdded, long durationMs) {
        return add("video", file, mime, dateAdded, durationMs);
    }

    private long add(String table, File file, String mime, long dateAdded, long duration) {
        // Map.of rejects null values, so table, file and mime must not be null. The id is the list
        // size before adding plus one, which equals the size returned below.
        rows.add(Map.of("table", table, "_id", rows.size() + 1L, "_data", file.getAbsolutePath(),
                "mime_type", mime, "date_added", dateAdded, "duration", duration));
        return rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns follow the caller's projection, and each matching row is copied column by
        // column; a column the row lacks is filled with null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            // A row matches when its table name is one of the uri's path segments and its MIME
            // type is among the selection args; for example, .../images/media matches "images"
            // rows. The selection string itself is not read.
            if (uri.getPathSegments().contains(row.get("table"))
                    && Arrays.asList(selectionArgs).contains(row.get("mime_type"))) {
                cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The id in the last segment is turned back into a list index, so .../media/7 reads
        // rows.get(6); the file is opened read-only.
        Map<String, Object> row = rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        return ParcelFileDescriptor.open(new File((String) row.get("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

    /** Runs the main looper until the album's worker threads have made condition true. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, every 10 ms, for up to 10 seconds; the sleep
        // gives the worker threads time to post their results to the main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the album's workers did not finish");
            }
            Thread.sleep(10);
        }
    }

    /** The album's grid, once it shows and every cell has its thumbnail. */
    public static GridView loadedGrid() throws InterruptedException {
        // The dialog shows only after the album's work posts it, so the dialog is awaited first;
        // then every cell's SourceData is polled until all report SUCCESS.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_album);
        idleUntil(() -> {
            for (int i = 0; i < grid.getCount(); i++) {
                if (((SourceData) grid.getItemAtPosition(i)).getLoadState() != SourceData.LoadState.SUCCESS) {
                    return false;
                }
            }
            return true;
        });
        return grid;
    }

    /** The album's caches are static and outlive a test. */
    public static void resetCaches() {
        // onDestroy is called first, then the in-memory LruCache is emptied, so no bitmap from one
        // test can be served in the next.
        AlbumLoadUtils.INSTANCE.onDestroy();
        AlbumLoadUtils.INSTANCE.getLruCache().evictAll();
    }
}
