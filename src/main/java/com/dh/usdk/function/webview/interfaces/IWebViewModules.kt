/*
 * Extends the base lifecycle with accessors for the hosting activity, root view, WebView, progress
 * view and close image, plus setters for theme, progress, back behaviour and album limit. The
 * geometry and state getters let callers report screen rect, keyboard height, orientation and
 * full-screen state.
 */
package com.dh.usdk.function.webview.interfaces

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

interface IWebViewModules : IWebViewBase {
    /**
     * Activity
     */
    fun getActivity(): Activity?

    /**
     * 包含全部的子view的区域
     */
    fun getRootView(): ViewGroup?

    /**
     * 真正的 webview
     */
    fun getWebView(): WebView?

    /**
     * 进度条
     */
    fun getWebProgressView(): View?

    fun setThemeColor(themeColor: String)

    fun setWebProgress(webProgress: Int)

    fun setCanGoBack(canGoBack: Boolean)

    fun setBackAction(back: Boolean)

    /**
     * The result is nullable, so callers must handle a missing value as well as true and false.
     */
    fun getFull(): Boolean?

    fun getOri(): Int

    /**
     * [x,y,width,height]
     */
    fun getWebViewRect(): Rect

    fun getBoardHeight(): Int

    fun getIMessage(): IWebViewMessage?

    fun updateAlbumMaxCount(maxCount: Int)

    fun updateNav()

    fun getClose():ImageView?

    fun requestFocus()
}
