/*
 * Setter-style contract for a web view's navigation, look, layout, orientation and user agent.
 * setOrientation uses WebConstants' codes, 0 for landscape and 1 for portrait. getUserAgent
 * returns a non-null String, while setUserAgent accepts null.
 */
package com.dh.usdk.function.webview.interfaces

/**
 * 控制webView的一些属性
 */
interface IWebViewAttributes {

    fun canGoBack(canGoBack: Boolean)

    fun showBackAndForwardBtn(showBackAndForwardBtn: Boolean)

    fun setThemeColor(themeColor: String)

    fun isShowProgress(isShow: Boolean)

    fun setDefaultFontSize(defaultFontSize: Float)

    fun setPoint(x: Float, y: Float)

    /**
     * 0 横屏 1 竖屏
     */
    fun setOrientation(orientation: Int)

    fun setSize(width: Int, height: Int)

    fun setGravity(gravity: Int)

    fun setZoomable(isZoomable: Boolean)

    fun supportTurnWindow(supportTurnWindow: Boolean)

    fun setFullScreen()

    fun setUserAgent(userAgent: String?)

    fun getUserAgent(): String

}
