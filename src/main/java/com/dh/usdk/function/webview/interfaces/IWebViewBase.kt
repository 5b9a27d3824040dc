/*
 * Core contract to create, load, navigate, stop, show or hide, and destroy a web view.
 */
package com.dh.usdk.function.webview.interfaces

interface IWebViewBase {
    fun create()
    fun refresh()
    fun load(url: String?)
    fun goBack()
    fun goForward()
    fun stop()
    fun show()
    fun hide()
    fun show(isFullScreen: Boolean)
    fun destroy()
}
