/*
 * Process-wide, ordered registry of DhWebViewHelper instances that handles the back key. onKeyDown
 * checks stopBack first, then closes the newest helper whose container is showing.
 */
package com.dh.usdk.function.webview.manager

import android.app.Activity
import android.view.KeyEvent
import com.dh.usdk.function.webview.viewcontainer.DhWebViewContainer
import java.util.Vector
import kotlin.jvm.JvmStatic

/**
 * 负责记录和管理所有webview的帮助类
 */
class DhWebViewManager {

    /**
     * Lazy holder, so the single instance is built on the first getInstance().
     */
    object Holder {
        val holder = DhWebViewManager()
    }

    companion object {
        @JvmStatic
        fun getInstance(): DhWebViewManager = Holder.holder
    }

    // 缓存所有的webViewHelper
    private val viewVector = Vector<DhWebViewHelper>()

    // 防止重复webview返回的标志位
    // 如果该标志位为true，返回键不管用
    // 如果该标志位为false，返回键才管用。
    var stopBack = false

    /**
     * Duplicates are kept, and removeHelper drops only the first matching entry per call.
     */
    fun addHelper(webViewHelper: DhWebViewHelper) {
        viewVector.add(webViewHelper)
    }

    fun removeHelper(webViewHelper: DhWebViewHelper) {
        viewVector.remove(webViewHelper)
    }

    fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        if (null != event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (stopBack) {
                    return true
                } else {
                    // Scans from newest to oldest, destroys only the first showing helper and
                    // consumes the key. For example, with [A, B, C] where C is hidden and B is
                    // showing, only B is destroyed.
                    viewVector.indices.reversed().forEach {
                        val webViewHelper = viewVector[it]
                        val webViewContainer = webViewHelper.webView
                        if (webViewContainer != null && webViewContainer.isShowing()) {
                            webViewHelper.destroy()
                            return true
                        }
                    }
                }
            }
        }
        // A null event, another key, or no showing helper returns false, so the caller can handle
        // the key itself.
        return false
    }
}
