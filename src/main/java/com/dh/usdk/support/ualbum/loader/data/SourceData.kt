/*
 * Holds one album entry (a media file or the camera tile) together with its compressed copy's path
 * and size, its selection state and its load state. Changing isChecked to a different value tells
 * the owning SourceDataManager, which keeps the checked count and calls notifyClickStateChange on
 * every item when that count reaches or drops below its limit. Load state goes from NONE to
 * LOADING through notifyShowingAndStop, then to SUCCESS or FAILED through loadFinish.
 */
package com.dh.usdk.support.ualbum.loader.data

import com.dh.usdk.support.ualbum.loader.Type

class SourceData(val type: Type, val originPath: String, private val manager: SourceDataManager) {
    var modifyTime: Long = 0L
    var during: Long = 0 //视频时长
    @Volatile
    var compressPath: String = ""

    var compressWidth: Int = 0
    var compressHeight: Int = 0
    var isChecked : Boolean = false
        set(value) {
            // Only a real change moves the manager's count, so setting true twice counts once.
            val update = (field != value)
            field = value
            if (update) {
                if (value) {
                    manager.addCheckCount()
                }
                else {
                    manager.subCheckCount()
                }
            }
        }

    var onDataChangeListener : ((SourceData) -> Unit) ?= null
    var onNotifyClickStateChange : ((Boolean) -> Unit)? = null
    var onShowingAndStopListener : (() -> Unit) ?= null
    var clickable : Boolean = true
    var loadState : LoadState = LoadState.NONE

    fun notifyClickStateChange(canClick: Boolean) {
        // When no more picks are allowed, only items that are already checked stay clickable.
        clickable = if (canClick == false) {
            isChecked
        } else true
        onNotifyClickStateChange?.invoke(clickable)
    }

    fun notifyShowingAndStop() {
        // NONE and FAILED items fire the listener again, while LOADING or SUCCESS items are
        // skipped, so showing an item twice does not start a second load.
        if (loadState != LoadState.LOADING && loadState != LoadState.SUCCESS) {
            loadState = LoadState.LOADING
            onShowingAndStopListener?.invoke()
        }
    }

    fun loadFinish(isSuccess: Boolean) {
        loadState = if (isSuccess) LoadState.SUCCESS else LoadState.FAILED
    }

    /**
     * Returning to NONE lets the next notifyShowingAndStop fire again; isChecked and the
     * compressed fields are kept.
     */
    fun resetData() {
        onNotifyClickStateChange = null
        onDataChangeListener = null
        onShowingAndStopListener = null
        loadState = LoadState.NONE
    }

    companion object {
        fun createCameraData(sourceDataManager: SourceDataManager): SourceData {
            // The camera entry has an empty originPath.
            return SourceData(Type.CAMERA, "", sourceDataManager)
        }
    }

    enum class LoadState {
        NONE,
        SUCCESS,
        FAILED,
        LOADING
    }

    override fun toString(): String {
        return "SourceData(type=$type, originPath='$originPath', modifyTime=$modifyTime, during=$during, compressPath='$compressPath', compressWidth=$compressWidth, compressHeight=$compressHeight, isChecked=$isChecked, onDataChangeListener=$onDataChangeListener)"
    }

    /**
     * Copies only the compressed path and size; type, originPath and isChecked stay unchanged.
     */
    fun copy(sourceData: SourceData) {
        compressPath = sourceData.compressPath
        compressWidth = sourceData.compressWidth
        compressHeight = sourceData.compressHeight
    }
}
