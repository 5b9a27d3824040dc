package com.dh.usdk.support.ualbum.view

import android.content.Context
import android.graphics.Bitmap
import com.dh.usdk.support.ualbum.loader.data.SourceData

/**
 * One thumbnail request for the item at [position]: [path] scaled to [width]. The album sets
 * [isInterrupt] when the cell shows another item, so the workers drop the request; [callback]
 * runs on the main thread.
 */
class LoadData(
    val path: String,
    val width: Int,
    val context: Context,
    val position: Int,
    val sourceData: SourceData?,
    @Volatile var isInterrupt: Boolean,
    val callback: (Bitmap?, LoadData) -> Unit
)
