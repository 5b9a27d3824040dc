package com.dh.usdk.support.ualbum.loader.memorycache

import android.graphics.Bitmap
import com.dh.usdk.support.ualbum.loader.data.SourceData

/**
 * A cached thumbnail with the item whose compressed copy it came from.
 */
class LruCacheData(val bitmap: Bitmap, val sourceData: SourceData?)
