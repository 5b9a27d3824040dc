/*
 * A list of SourceData that counts checked items and switches the clickability of every item when
 * the count crosses maxCount. Items report changes from their isChecked setter.
 */
package com.dh.usdk.support.ualbum.loader.data

import android.util.Log

class SourceDataManager constructor(private val maxCount: Int) : ArrayList<SourceData>() {
    private var checkCount : Int = 0
    private var lastClickable = true

    /**
     * start and end are inclusive indices into this list.
     */
    fun notifyListStopMessage(start: Int, end: Int) {
        if (start > end) {
            return
        }
        for (i in start..end) {
            get(i).notifyShowingAndStop()
        }
    }

    @Synchronized fun addCheckCount() {
        checkCount += 1
        Log.i("SourceDataManager", "addCheckCount：$checkCount")
        checkUpMax()
    }

    @Synchronized fun subCheckCount() {
        checkCount -= 1
        Log.i("SourceDataManager", "subCheckCount：$checkCount")
        checkUpMax()
    }

    private fun checkUpMax() {
        // For example, with maxCount 9, the ninth check sets limit to false and triggers one
        // broadcast; unchecking back to 8 triggers another.
        val limit = checkCount < maxCount
        if (lastClickable != limit) {
            lastClickable = limit
            Log.d("SourceDataManager", "count ${size}")
            forEachIndexed { index, sourceData ->
                Log.d("SourceDataManager", "index :$index")
                sourceData.notifyClickStateChange(limit)
            }
        }
    }
}
