package com.dh.usdk.support.ualbum.common

import com.dh.usdk.support.ualbum.view.LoadData
import java.util.concurrent.LinkedBlockingQueue

/**
 * The requests waiting for the compressing workers, oldest first.
 */
class OriginTasksQueue {

    private val queue = LinkedBlockingQueue<LoadData>()

    fun add(loadData: LoadData) {
        queue.put(loadData)
    }

    /**
     * Blocks the calling worker until a request arrives; null only when the worker is interrupted
     * while waiting.
     */
    fun poll(): LoadData? {
        return try {
            queue.take()
        } catch (e: InterruptedException) {
            null
        }
    }
}
