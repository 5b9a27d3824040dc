/*
 * Builds a media list from MediaStore images and videos and loads thumbnails through an in-memory
 * cache backed by a disk cache. startLoad fills a SourceDataManager from picLoad and videoLoad,
 * and the entries are sorted newest first. loadBitmap checks lruCache first, then the disk cache.
 * imageCompress and videoThumbBitmap decode bitmaps, and saveBitmapByDiskLruCache stores them as
 * WEBP bytes keyed by the md5 of the path. Above Android P a path is a content URI; at or below P
 * it is a file path, and every decode branches on that same version check.
 */
package com.dh.usdk.support.ualbum.loader.diskcache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log

import com.dh.usdk.support.ualbum.common.fileExist
import com.dh.usdk.support.ualbum.common.md5
import com.dh.usdk.support.ualbum.loader.Type
import com.dh.usdk.support.ualbum.loader.data.SourceData
import com.dh.usdk.support.ualbum.loader.data.SourceDataManager
import com.dh.usdk.support.ualbum.loader.memorycache.BitmapLruCache
import com.dh.usdk.support.ualbum.view.LoadData

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections

import kotlin.jvm.JvmStatic

object AlbumLoadUtils {

    private const val TAG = "ualbum"

    /**
     * Null until the first getDiskLruCache call; after onDestroy closes it, the next access opens
     * a new one.
     */
    private var diskLruCache: DiskLruCache? = null

    /**
     * Checked first by loadBitmap, keyed by loadData.path; a hit there skips the interrupt check
     * and the disk.
     */
    val lruCache = BitmapLruCache.create()


    /**
     * Bit 1 of type scans images and bit 0x10 runs videoLoad, so 0x11 loads both. Each query is
     * sorted on its own, so the merged list is sorted again by modifyTime, newest first.
     */
    fun startLoad(context: Context, type: Int, maxCount: Int): SourceDataManager {
        val resultData = SourceDataManager(maxCount)
        if (type and 1 == 1) {
            picLoad(context, resultData)
        }
        if (type and 0x10 == 0x10) {
            videoLoad(context, resultData)
        }
        // Descending by modifyTime, which both loaders set from DATE_ADDED in milliseconds, not
        // from DATE_MODIFIED. Example: entries at 2000 and 1000 end up as 2000, 1000; equal times
        // keep no set order relative to each other.
        Collections.sort(resultData) { o1, o2 ->
            when {
                o1.modifyTime > o2.modifyTime -> -1
                o1.modifyTime == o2.modifyTime -> 0
                else -> 1
            }
        }
        return resultData
    }

    private fun videoLoad(context: Context, resultData: SourceDataManager) {
        // Any exception is printed and swallowed, so the caller keeps whatever entries were added
        // before it.
        try {
            // videoLoad queries the video table and tags each entry as Type.AUDIO.
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED
            )
            // Each placeholder pairs with one entry of selectionValue in order, so adding a MIME
            // type needs another "or mime_type=?" here as well.
            val selection =
                "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?"
            val selectionValue = arrayOf(
                "video/mp4",
                "video/3gpp",
                "video/avi",
                "video/rmvb",
                "video/vob",
                "video/x-flv",
                "video/x-matroska",
                "video/quicktime",
                "video/mpeg",
                "video/webm"
            )
            val cursor = context.contentResolver.query(
                uri,
                projection,
                selection,
                selectionValue,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC "
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val id =
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                    // Above P the DATA column is not used; the id is appended to the table URI
                    // instead. decodeBitmapFromImagePath and videoThumbBitmap later parse this
                    // string on the same version split.
                    val path = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendPath(id.toString()).build().toString()
                    } else {
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                    }
                    // DURATION is in milliseconds; integer division keeps whole seconds, so 2500
                    // ms becomes 2.
                    val during =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000
                    // DATE_ADDED is in seconds; times 1000 gives milliseconds for modifyTime.
                    val date =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000
                    // The file-existence check only applies at or below P; content URI entries are
                    // always added.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || (path != null && path.fileExist())) {
                        val picture = SourceData(Type.AUDIO, path ?: "", resultData)
                        picture.modifyTime = date
                        picture.during = during
                        resultData.add(picture)
                    }
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike videoLoad there is no try/catch here, so a query or cursor exception reaches the
     * caller of startLoad.
     */
    private fun picLoad(context: Context, resultData: SourceDataManager) {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATA
        )
        val selection = "mime_type=? or mime_type=? or mime_type=?"
        val selectionValue = arrayOf("image/jpeg", "image/jpg", "image/png")
        val cursor = context.contentResolver.query(
            uri,
            projection,
            selection,
            selectionValue,
            MediaStore.Images.Media.DATE_MODIFIED + " desc"
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes are looked up on every row; getColumnIndex returns -1 for a
                // column not in the projection.
                val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val indexId = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                val date =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000
                // Same path rule as videoLoad: above P a content URI built from the id, otherwise
                // the DATA path kept only if the file exists.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    val imageId = cursor.getInt(indexId)
                    val path: String =
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendPath(imageId.toString())
                            .build().toString()
                    val picture = SourceData(Type.PIC, path, resultData)
                    picture.modifyTime = date
                    resultData.add(picture)
                } else {
                    val path = cursor.getString(index)
                    if (path.fileExist()) {
                        val picture = SourceData(Type.PIC, path, resultData)
                        picture.modifyTime = date
                        resultData.add(picture)
                    }
                }
            }
            cursor.close()
        }
    }

    @JvmStatic
    fun loadBitmap(loadData: LoadData, byLruCache: Boolean = true): Bitmap? {
        if (byLruCache) {
            val cacheData = lruCache.getCache(loadData.path)
            // A recycled cached bitmap is treated as a miss. On a hit, the cached sourceData is
            // copied into loadData.sourceData so the caller sees the same compress values.
            if (cacheData != null && !cacheData.bitmap.isRecycled) {
                Log.d(TAG, "在 lruCacheBitmap 中找到了 " + loadData.path)
                val sourceData = cacheData.sourceData
                sourceData?.let {
                    loadData.sourceData?.copy(it)
                }
                return cacheData.bitmap
            }
        }
        // Interruption is only checked after the memory lookup, so a memory hit is returned even
        // if the load was interrupted.
        if (loadData.isInterrupt) {
            Log.d(TAG, loadData.path + " 被拦截了")
            return null
        }
        // A disk hit fills compressPath and the decoded size into sourceData; the bitmap is not
        // put into lruCache here.
        val cacheData = AlbumLoadUtils.getDiskLruCacheData(loadData.context, loadData.path)
        if (cacheData != null) {
            Log.d(TAG, "在 DiskLruCacheBitmap 中找到了 " + loadData.path)
            val sourceData = loadData.sourceData
            sourceData?.let {
                it.compressPath = getDiskLruCache(loadData.context)?.getFileSavePathByOriginPath(loadData.path) ?: ""
                it.compressWidth = cacheData.width
                it.compressHeight = cacheData.height
            }
            return cacheData
        }
        // Null means neither cache had it; the bitmap then has to be decoded with imageCompress or
        // videoThumbBitmap.
        return null

    }

    /** 压缩图片 */
    fun imageCompress(loadData: LoadData): Bitmap? {
        // Two decode passes share one Options: the first only reads the size, the second decodes
        // with the sample size computed from it.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true // 只读取图片尺寸
        options.inPreferredConfig = Bitmap.Config.RGB_565 //默认 RGB8888（4byte），改为 565(2byte) 内存消耗更小
        if (loadData.isInterrupt) {
            Log.d(TAG, loadData.path + " 被拦截了")
            return null
        }
        val startTime = System.currentTimeMillis()
        Log.d(TAG, "第一次 decode " + loadData.toString() + " , " + loadData.path + " , " + loadData.isInterrupt + " ， " + System.currentTimeMillis() + " ," + Thread.currentThread())
        // 读取图片长宽
        decodeBitmapFromImagePath(loadData.context, loadData.path, options)
        Log.d(TAG, "第一次 decode 结束，需要压缩  " + loadData.toString() + " , " + loadData.path + " , " + loadData.isInterrupt + " ， " + System.currentTimeMillis() + " ," + Thread.currentThread())
        val currentHeight = options.outHeight
        var currentWidth = options.outWidth
        var simpleSize = computeSize(currentWidth, currentHeight)
        Log.d(TAG, "option size $simpleSize")
        options.inSampleSize = simpleSize
        options.inJustDecodeBounds = false //开始读入图片，此时把options.inJustDecodeBounds 设回false了

        if (loadData.isInterrupt) {
            Log.d(TAG, loadData.path + " 被拦截了")
            return null
        }
        Log.d(TAG, "第二次 decode " + loadData.toString() + " , " + loadData.path + " , " + loadData.isInterrupt + " , 费时 " + (System.currentTimeMillis() - startTime) + " , " + System.currentTimeMillis())
        val bitmap = decodeBitmapFromImagePath(loadData.context, loadData.path, options)
        Log.d(TAG, "decode完了，费时 " + (System.currentTimeMillis() - startTime) + "  ， " + System.currentTimeMillis())

        // compressWidth and compressHeight record the sampled size, not the original size.
        if (bitmap != null) {
            loadData.sourceData?.apply {
                compressWidth = bitmap.width
                compressHeight = bitmap.height
            }
        }

        return bitmap

    }

    /**
     * 读取图片
     * */
    private fun decodeBitmapFromImagePath(
        context: Context,
        imagePath: String,
        options: BitmapFactory.Options
    ): Bitmap? {
        // Locks on this String instance, so two calls run one at a time only when they pass the
        // same object.
        synchronized(imagePath) {
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                try {
                    val uri = Uri.parse(imagePath)
                    // A null descriptor throws at the !! and is caught below, giving null like any
                    // other open or decode failure.
                    val descriptor = context.contentResolver.openFileDescriptor(uri, "r")!!
                    val bitmap = BitmapFactory.decodeFileDescriptor(
                        descriptor.fileDescriptor,
                        null,
                        options
                    )
                    descriptor.close()
                    return bitmap
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            } else {
                // At or below P the path is a file path; exceptions here are not caught.
                BitmapFactory.decodeFile(imagePath, options)
            }
        }
    }

    /**
     * 计算显示时候的最佳显示大小
     * */
    private fun computeSize(srcWidth: Int, srcHeight: Int): Int {
        // Odd dimensions are rounded up to even before the ratio is taken, e.g. 1081 becomes 1082.
        var w = srcWidth
        var h = srcHeight
        w = if (w % 2 == 1) w + 1 else w
        h = if (h % 2 == 1) h + 1 else h

        val longside = Math.max(w, h)
        val shortside = Math.min(w, h)

        // scale is short side over long side, in (0, 1] for positive sizes. With both sides 0 it
        // is NaN, every comparison is false, the last branch runs and the result is 0.
        val scale = (shortside.toFloat() / longside)
        // Ratios closer to square than 9:16 (0.5625) step by long side: 3000x4000 gives scale 0.75
        // and long side 4000 < 4990, so 4; a 12800 long side gives 12800 / 640 = 20.
        val inSampleSize: Int = if (scale <= 1 && scale > 0.5625) {
            if (longside < 1664) {
                2
            } else if (longside < 4990) {
                4
            } else if (longside in 4990..10239) {
                8
            } else {
                longside / 640
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            val size = longside / 640
            if (size != 0) size else 1
        } else {
            // longside / (640 / scale) equals shortside / 640 rounded up: 1000x3000 gives scale
            // 0.333, 3000 / 1920 = 1.56, so 2.
            Math.ceil(longside / (640.0 / scale)).toInt()
        }
        return inSampleSize
    }

    /** 读取视频缩略图 */
    fun videoThumbBitmap(loadData: LoadData): Bitmap? {
        // The retriever is released in the outer finally on every return path, including errors.
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        Log.d(
            TAG,
            "第一次 decode 视频 " + loadData.toString() + " , " + loadData.path + " , " + loadData.isInterrupt
        )
        try {
            try {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    retriever.setDataSource(loadData.path)
                    // From API 27 the frame is scaled with loadData.width as both limits; below 27
                    // frameAtTime returns the frame unscaled.
                    bitmap = if (Build.VERSION.SDK_INT >= 27) {
                        retriever.getScaledFrameAtTime(
                            0,
                            MediaMetadataRetriever.OPTION_NEXT_SYNC,
                            loadData.width,
                            loadData.width
                        )
                    } else {
                        retriever.frameAtTime
                    }
                } else {
                    val uri = Uri.parse(loadData.path)
                    val descriptor = loadData.context.contentResolver.openFileDescriptor(uri, "r")
                    // If setting the source or extracting the frame fails, the descriptor is
                    // closed and the exception rethrown to the catch below, which returns null.
                    try {
                        retriever.setDataSource(descriptor?.fileDescriptor)
                        bitmap = retriever.getScaledFrameAtTime(
                            0,
                            MediaMetadataRetriever.OPTION_NEXT_SYNC,
                            loadData.width,
                            loadData.width
                        )
                    } catch (e: Exception) {
                        descriptor?.close()
                        throw e
                    }
                    // If close fails, the bitmap is still returned, but sourceData is not updated.
                    try {
                        descriptor?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return bitmap
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

            try {
                Log.d(
                    TAG,
                    "第二次 decode 视频 " + loadData.toString() + " , " + loadData.path + " , " + loadData.isInterrupt
                )
                // Interruption is only checked once a frame exists, so the extraction itself is
                // not cut short.
                if (bitmap != null) {
                    if (loadData.isInterrupt) {
                        Log.d(TAG, loadData.path + " 被拦截了")
                        return null
                    }
                    loadData.sourceData?.apply {
                        // compressPath is the cache path for this origin path whether or not a
                        // file was saved there yet.
                        compressPath = getDiskLruCache(loadData.context)?.getFileSavePathByOriginPath(
                            loadData.path
                        ) ?: ""
                        compressWidth = bitmap!!.width
                        compressHeight = bitmap!!.height
                    }
                }
                return bitmap
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bitmap
        } finally {
            retriever.release()
        }
    }

    /** 如果为居中裁剪，可以调用此方法保建议证宽高正确 */
    fun scaleBitmap(
        bitmap: Bitmap?,
        width: Int,
        height: Int,
        isRecycle: Boolean = true
    ): Bitmap? {
        // Crops the centre of the bitmap to width x height without scaling.
        if (bitmap == null) {
            return null
        }
        val bitmapHeight = bitmap.height
        val bitmapWidth = bitmap.width
        if (bitmapWidth == width && bitmapHeight == height) {
            return bitmap
        }
        // Example: 200x300 cropped to 200x200 gives diffX 0 and diffY 50, so rows 50 to 249 are
        // kept.
        val diffX = (bitmapWidth - width) / 2
        val diffY = (bitmapHeight - height) / 2
        // When each side differs by only 1 pixel, e.g. 201x201 to 200x200, both offsets round to 0
        // and the bitmap is returned at its original size.
        if (diffX == 0 && diffY == 0) {
            return bitmap
        }
        val newBM: Bitmap?
        try {
            newBM = Bitmap.createBitmap(bitmap, diffX, diffY, width, height)
        } catch (e: OutOfMemoryError) {
            return bitmap
        }
        // The source is recycled only after the crop succeeded; callers must not use it afterwards
        // when isRecycle is true.
        if (isRecycle) {
            try {
                bitmap.recycle()
            } catch (e: OutOfMemoryError) {
                return newBM
            }
        }
        return newBM
    }

    /**
     * Not synchronized itself; only the open step in initDiskLruCacheIfNeeded is.
     */
    fun getDiskLruCache(context: Context): DiskLruCache? {
        initDiskLruCacheIfNeeded(context)
        return diskLruCache
    }

    /**
     * Synchronized on the object so two threads don't open the cache at once. A failed open is
     * swallowed and leaves the field null; getDiskLruCache then returns null, and the disk steps
     * here do nothing.
     */
    @Synchronized
    private fun initDiskLruCacheIfNeeded(context: Context) {
        if (diskLruCache == null || diskLruCache!!.isClosed) {
            try {
                diskLruCache = DiskLruCache.open(context)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Writes pending cache state while keeping the cache open; errors are ignored.
     */
    fun onPause() {
        try {
            if (diskLruCache != null && !diskLruCache!!.isClosed) {
                diskLruCache?.flush()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Closes the cache; the next getDiskLruCache call sees isClosed and opens it again.
     */
    fun onDestroy() {
        try {
            if (diskLruCache != null && !diskLruCache!!.isClosed) {
                diskLruCache?.close()
            }
        } catch (e: Exception) {
        }
    }

    fun saveBitmapByDiskLruCache(context: Context, path: String, bitmap: Bitmap) {
        // Locks on the path String instance, as in decodeBitmapFromImagePath.
        synchronized(path) {
            if (bitmap.isRecycled) {
                return
            }
            val outputStream = ByteArrayOutputStream()
            // Quality 75 WEBP, encoded fully in memory before it is handed to the cache.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 75, outputStream)
            val diskLruCache = getDiskLruCache(context)
            // The md5 of the origin path is the key that getDiskLruCacheData reads back. If the
            // cache could not be opened, the bytes are dropped.
            diskLruCache?.saveFile(path.md5(), outputStream.toByteArray())
        }
    }

    private fun getDiskLruCacheData(context: Context, path: String): Bitmap? {
        val diskLruCache = getDiskLruCache(context)
        if (diskLruCache != null) {
            // The saved file must exist at the path derived from the origin path before the md5
            // key is read.
            val dstPath = diskLruCache.getFileSavePathByOriginPath(path)
            if (dstPath == null || !File(dstPath).exists()) {
                return null
            }
            val inputStream = diskLruCache.getFile(path.md5())
            // The stream is closed after decoding; a file that fails to decode gives null, which
            // loadBitmap treats as a miss.
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            return bitmap
        }
        return null
    }
}
