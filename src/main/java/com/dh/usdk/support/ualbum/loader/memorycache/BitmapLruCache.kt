package com.dh.usdk.support.ualbum.loader.memorycache

import android.util.LruCache

/**
 * Thumbnails in memory by original path, bounded by the bytes of their bitmaps.
 */
class BitmapLruCache private constructor(maxBytes: Int) : LruCache<String, LruCacheData>(maxBytes) {

    companion object {
        /**
         * An eighth of the memory the VM may use.
         */
        fun create(): BitmapLruCache {
            return BitmapLruCache((Runtime.getRuntime().maxMemory() / 8).toInt())
        }
    }

    override fun sizeOf(key: String, value: LruCacheData): Int {
        return value.bitmap.byteCount
    }

    fun add(key: String, data: LruCacheData) {
        put(key, data)
    }

    fun getCache(key: String): LruCacheData? {
        return get(key)
    }
}
