/*
 * Keeps one process-wide instance, created through the nested Holder object on first getInstance,
 * that holds at most one IActivityWebViewManager; setThemeColor is passed on to it, and does
 * nothing before setWebViewManager or after onDestroy clears it.
 */
package com.dh.usdk.function.webview.viewcontainer

import com.dh.usdk.function.webview.interfaces.IActivityWebViewManager
import kotlin.jvm.JvmStatic

/**
 * Holds the DhWebActivity that is open, so a game's setThemeColor reaches it.
 */
class DhWebViewActivityManager {

    object Holder {
        val holder = DhWebViewActivityManager()
    }

    companion object {
        @JvmStatic
        fun getInstance(): DhWebViewActivityManager = Holder.holder
    }

    private var webViewManager: IActivityWebViewManager? = null

    fun setWebViewManager(manager: IActivityWebViewManager) {
        webViewManager = manager
    }

    fun setThemeColor(themeColor: String) {
        webViewManager?.setThemeColor(themeColor)
    }

    fun onDestroy() {
        webViewManager = null
    }
}
