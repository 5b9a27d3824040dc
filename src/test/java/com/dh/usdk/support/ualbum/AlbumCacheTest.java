/*
 * Tests two parts the album's compressing workers rely on. The first is OriginTasksQueue, whose
 * poll is expected to hand out tasks first in, first out and to block on an empty queue until a
 * task is added. The second is DiskLruCache, which is expected to keep files under the app cache's
 * ualbum folder, to survive a close and reopen, and to drop the least recently used file once
 * MAX_SIZE is exceeded.
 */
package com.dh.usdk.support.ualbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dh.usdk.support.ualbum.common.OriginTasksQueue;
import com.dh.usdk.support.ualbum.common.ToolsKt;
import com.dh.usdk.support.ualbum.loader.diskcache.DiskLruCache;
import com.dh.usdk.support.ualbum.view.LoadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The queue the compressing workers wait on, and the disk cache of compressed copies. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private LoadData task(String path) {
        // Tasks differ only in their path, and the assertSame checks below tell them apart by
        // identity.
        return new LoadData(path, 0, context, 0, null, false, (bitmap, data) -> null);
    }

    @Test
    public void queueHandsOutTasksInOrderAndWaitsWhenEmpty() throws Exception {
        OriginTasksQueue queue = new OriginTasksQueue();
        LoadData first = task("a");
        LoadData second = task("b");
        queue.add(first);
        queue.add(second);
        assertSame(first, queue.poll());
        assertSame(second, queue.poll());

        // poll runs on a common-pool thread so the test thread can watch it block; getting no
        // result within 200 ms counts as still waiting.
        CompletableFuture<LoadData> waiting = CompletableFuture.supplyAsync(queue::poll);
        try {
            waiting.get(200, TimeUnit.MILLISECONDS);
            throw new AssertionError("poll returned from an empty queue");
        } catch (TimeoutException expected) {
            // still waiting
        }
        // Adding a task must wake the blocked poll and hand it exactly that task; the 5 seconds is
        // only a ceiling on the wait.
        LoadData third = task("c");
        queue.add(third);
        assertSame(third, waiting.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void diskCacheSavesReadsBackAndDropsTheLeastRecentlyUsedWhenFull() throws Exception {
        DiskLruCache cache = DiskLruCache.Companion.open(context);
        String origin = "content://media/external/images/media/7";
        byte[] bytes = {1, 2, 3};
        // Entries are keyed by the md5 of the origin path, and getFileSavePathByOriginPath is
        // expected to name the same file, inside cacheDir/ualbum.
        cache.saveFile(ToolsKt.md5(origin), bytes);
        assertArrayEquals(bytes, read(cache.getFile(ToolsKt.md5(origin))));
        File saved = new File(cache.getFileSavePathByOriginPath(origin));
        assertTrue(saved.isFile());
        assertEquals(new File(context.getCacheDir(), "ualbum"), saved.getParentFile());
        // A key that was never saved gives null rather than an exception.
        assertNull(cache.getFile("missing"));

        // A reopened cache finds what was saved before.
        cache.close();
        assertTrue(cache.isClosed());
        // A new instance opened over the same folder must still find the saved bytes, so the cache
        // is being read from disk and not from the closed instance.
        cache = DiskLruCache.Companion.open(context);
        assertArrayEquals(bytes, read(cache.getFile(ToolsKt.md5(origin))));

        int megabyte = 1024 * 1024;
        // The loop saves count one-megabyte files, as many whole megabytes as MAX_SIZE holds; the
        // one extra save below pushes the cache past the limit.
        int count = (int) (DiskLruCache.MAX_SIZE / megabyte);
        for (int i = 0; i < count; i++) {
            cache.saveFile("big" + i, new byte[megabyte]);
        }
        // Reading big0 makes big1 the least recently used.
        read(cache.getFile("big0"));
        cache.saveFile("big" + count, new byte[megabyte]);
        // big0 survives because it was just read, while big1, the oldest entry left untouched
        // since, must be gone from both the index and the folder.
        assertNotNull(cache.getFile("big0"));
        assertNull(cache.getFile("big1"));
        assertTrue(new File(context.getCacheDir(), "ualbum/big" + count).isFile());
        assertTrue(!new File(context.getCacheDir(), "ualbum/big1").exists());
    }

    /**
     * try-with-resources closes the stream getFile returned once its bytes are read, even when
     * reading throws.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
