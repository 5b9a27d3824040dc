/*
 * Loads album thumbnails and full images off the main thread and hands each result to a caller
 * callback on the main thread. A singleton owns two HandlerThreads. Messages whose obj is a
 * LoadData go to one of them: the thumbnail thread passes each job to CACHE_DISK_IMAGE_EXECUTOR,
 * and the origin thread only queues jobs into originTasksQueue. Three runnables on
 * LOAD_DISK_IMAGE_EXECUTOR drain that queue, and each resubmits itself after every poll. Loaded
 * bitmaps are squared, stored in lruCache, and for full images also written to the disk LRU cache.
 */
package com.dh.usdk.support.ualbum.loader

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log

import com.dh.usdk.support.ualbum.common.OriginTasksQueue
import com.dh.usdk.support.ualbum.common.getFailedBitmap
import com.dh.usdk.support.ualbum.common.mMainHandler
import com.dh.usdk.support.ualbum.common.zoomImage
import com.dh.usdk.support.ualbum.loader.data.SourceDataManager
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils.getDiskLruCache
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils.imageCompress
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils.loadBitmap
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils.lruCache
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils.saveBitmapByDiskLruCache
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils.scaleBitmap
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils.startLoad
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils.videoThumbBitmap
import com.dh.usdk.support.ualbum.loader.memorycache.LruCacheData
import com.dh.usdk.support.ualbum.view.LoadData

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The private constructor leaves Holder.holder as the only instance, created lazily when Holder is
 * first accessed.
 */
class AlbumLoaderManager private constructor() {

    companion object {

        const val WORK_THREAD_NAME = "ualbum_work_thread"
        const val ORIGIN_WORK_THREAD_NAME = "ualbum_origin_work_thread"

        val instance: AlbumLoaderManager
            get() = Holder.holder

        /**
         * 压缩相册线程池
         */
        val LOAD_DISK_IMAGE_EXECUTOR: ExecutorService = ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue())

        /**
         * 压缩code线程池
         */
        val CACHE_DISK_IMAGE_EXECUTOR: ExecutorService = ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
    }

    val mWorkHandler: Handler
    val originTasksQueue: OriginTasksQueue
    val mLoadOriginWorkHandler : Handler

    init {
        // 加载缩略图
        val handlerThread = HandlerThread(WORK_THREAD_NAME)
        handlerThread.start()
        // Returning true marks every message as handled, whether or not obj was a LoadData.
        mWorkHandler = Handler(handlerThread.looper) { msg ->
            val data = msg.obj
            if (data is LoadData) {
                CACHE_DISK_IMAGE_EXECUTOR.submit {
                    //从磁盘里面读取图片
                    var bitmap = loadBitmap(data)
                    //压缩

                    bitmap?.let {
                        bitmap = it.zoomImage(data.width)

                        bitmap?.let {  ori ->
                            val compressSize = ori.width.coerceAtMost(ori.height)
                            // compressSize is the shorter side, so a 400x300 bitmap is scaled to
                            // 300x300.
                            bitmap = scaleBitmap(ori, compressSize, compressSize, false)

                            data.sourceData?.let { sd ->
                                lruCache.add(sd.originPath, LruCacheData(ori, sd))
                            }
                        }
                    }
                    // bitmap is null here if loading failed, and the callback is still invoked so
                    // the caller learns the job is done.
                    mMainHandler.post { data.callback.invoke(bitmap, data) }
                }
            }

            return@Handler true
        }

        // 加载原图
        originTasksQueue = OriginTasksQueue()

        val tasksQueue = HandlerThread(ORIGIN_WORK_THREAD_NAME)
        tasksQueue.start()

        mLoadOriginWorkHandler = Handler(tasksQueue.looper) {
            val msg = it.obj
            if (msg is LoadData) {
                // This thread only enqueues; the worker runnables started by the later init block
                // poll originTasksQueue.
                originTasksQueue.add(msg)
            }

            return@Handler true
        }
    }

    /**
     * Each pass takes one queued job, and every exit path calls addNextTask, so each of the three
     * workers keeps resubmitting itself even when the queue is empty.
     */
    private val originWorkRunnable = Runnable {
        val  data = originTasksQueue.poll()
        if (data == null) {
            addNextTask()
            return@Runnable
        }
        if (data.isInterrupt) {
            addNextTask()
            return@Runnable
        }

        var bitmap : Bitmap? = null
        // Only PIC and AUDIO produce a bitmap; any other type, or a null sourceData, falls through
        // to the failed-bitmap branch.
        when (data.sourceData?.type) {
            Type.PIC -> {
                bitmap = imageCompress(data)
            }
            Type.AUDIO -> {
                bitmap = videoThumbBitmap(data)
            }
            else -> {}
        }

        if (bitmap != null) {
            val oriBitmap = bitmap.zoomImage(data.width)
            val compressSize = oriBitmap.width.coerceAtMost(oriBitmap.height)
            val resultBitmap = scaleBitmap(oriBitmap, compressSize, compressSize, true)

            val start = System.currentTimeMillis()
            Log.d("ualbum7", "开始存 disk $bitmap")
            // The disk save runs only while the source bitmap is not recycled. The saved file path
            // is then written to both the job's sourceData and the sourceData of any memory-cache
            // entry for the same path.
            if (!bitmap.isRecycled) {
                saveBitmapByDiskLruCache(data.context,data.path, bitmap)

                getDiskLruCache(data.context)?.let {
                    val path = it.getFileSavePathByOriginPath(data.path)
                    if (path != null) {
                        data.sourceData?.compressPath = path
                        val cacheData = lruCache.getCache(data.path)?.sourceData
                        cacheData?.compressPath = path
                    }
                }
            }
            Log.d("ualbum7", "存本地结束了，费时：${System.currentTimeMillis() - start}")
            // If squaring fails, the caller gets the failed-placeholder bitmap and nothing is
            // added to lruCache.
            if(resultBitmap==null){
                val defImage= getFailedBitmap(data.context)
                mMainHandler.post { data.callback.invoke(defImage, data) }
                addNextTask()
                return@Runnable
            }
            Log.d("ualbum", "开始回调 ${data.path} , ${System.currentTimeMillis()}")
            mMainHandler.post { data.callback.invoke(resultBitmap, data) }

            //add 到 lru cache 去
            lruCache.add(data.path, LruCacheData(resultBitmap, data.sourceData))
            Log.d("ualbum7", "lrucache 添加成功 ${data.path} , ${System.currentTimeMillis()} , $bitmap")
        } else {
            val defImage= getFailedBitmap(data.context)
            mMainHandler.post { data.callback.invoke(defImage, data) }
        }

        addNextTask()
    }

    /**
     * This block must stay below originWorkRunnable: Kotlin runs initializers in declaration
     * order, so an earlier placement would submit an uninitialized runnable. The loop starts three
     * workers, one for each thread in LOAD_DISK_IMAGE_EXECUTOR.
     */
    init {
        for (i in 0..2) {
            addNextTask()
        }
    }

    private fun addNextTask() {
        LOAD_DISK_IMAGE_EXECUTOR.submit(originWorkRunnable)
    }

    // 获取所有 path
    fun getAllImagePath(context: Context, type: Int, maxCount: Int, callback: (data: SourceDataManager) -> Unit) {
        // The caller's looper is captured here, or the main looper if the caller has none, so the
        // callback runs back on that thread after startLoad finishes on the work thread.
        val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        mWorkHandler.post {
            val list = startLoad(context, type, maxCount)
            handler.post {
                callback.invoke(list)
            }
        }
    }

    object Holder {
        val holder: AlbumLoaderManager = AlbumLoaderManager()
    }
}
