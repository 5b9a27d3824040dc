package com.dh.usdk.support.ualbum.loader.diskcache

import android.content.Context
import com.dh.usdk.support.ualbum.common.md5
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Compressed copies as files in the app's cache folder, one file per key. When the files together
 * pass [MAX_SIZE], the least recently used go first.
 */
class DiskLruCache private constructor(private val directory: File) {

    companion object {
        private const val DIRECTORY_NAME = "ualbum"
        const val MAX_SIZE = 20L * 1024 * 1024

        fun open(context: Context): DiskLruCache {
            return DiskLruCache(File(context.cacheDir, DIRECTORY_NAME))
        }
    }

    /**
     * Key to file size, least recently used first.
     */
    private val entries = LinkedHashMap<String, Long>(0, 0.75f, true)
    private var size = 0L

    var isClosed = false
        private set

    init {
        directory.mkdirs()
        // Files left from an earlier run count from their last write.
        directory.listFiles()?.sortedBy { it.lastModified() }?.forEach {
            entries[it.name] = it.length()
            size += it.length()
        }
    }

    /**
     * Writes beside the entry first, so a reader never meets half a file.
     */
    @Synchronized
    fun saveFile(key: String, bytes: ByteArray) {
        if (isClosed) {
            return
        }
        val temp = File(directory, "$key.tmp")
        temp.writeBytes(bytes)
        temp.renameTo(File(directory, key))
        size += bytes.size - (entries.put(key, bytes.size.toLong()) ?: 0L)
        trimToSize()
    }

    @Synchronized
    fun getFile(key: String): InputStream? {
        val file = File(directory, key)
        if (isClosed || entries[key] == null || !file.exists()) {
            return null
        }
        return FileInputStream(file)
    }

    /**
     * Where the copy of [originPath] is kept, whether it is saved yet or not.
     */
    fun getFileSavePathByOriginPath(originPath: String): String {
        return File(directory, originPath.md5()).absolutePath
    }

    /**
     * saveFile writes each file whole and keeps the size bound, so nothing waits to be written.
     */
    fun flush() {
    }

    @Synchronized
    fun close() {
        isClosed = true
    }

    private fun trimToSize() {
        val iterator = entries.entries.iterator()
        while (size > MAX_SIZE && iterator.hasNext()) {
            val eldest = iterator.next()
            File(directory, eldest.key).delete()
            size -= eldest.value
            iterator.remove()
        }
    }
}
