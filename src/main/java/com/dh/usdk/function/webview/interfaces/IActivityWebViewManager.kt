/*
 * Single-method contract for passing a theme color string to an implementer.
 */
package com.dh.usdk.function.webview.interfaces

interface IActivityWebViewManager {
    fun setThemeColor(themeColor: String)
}
