package com.dh.usdk.function.webview.viewcontainer

import android.content.Context
import android.webkit.WebView

/**
 * The web view of a container or DhWebActivity. Its page's file chooser picks at most
 * maxAlbumCount images (the album's own default until the page sets it).
 */
class DhWebView(context: Context) : WebView(context) {

    var maxAlbumCount: Int = 9
        private set

    fun updateMaxAlbum(count: Int) {
        maxAlbumCount = count
    }
}
