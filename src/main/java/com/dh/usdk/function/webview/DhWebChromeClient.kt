package com.dh.usdk.function.webview

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dh.usdk.function.webview.interfaces.IWebViewModules
import com.dh.usdk.function.webview.log.LogWebUtils
import com.dh.usdk.function.webview.viewcontainer.DhWebView
import com.dh.usdk.support.ualbum.UAlbum
import com.dh.usdk.support.ualbum.UAlbumConfig
import java.io.File

/**
 * Loading progress goes to the module's progress view and observer; the page's file chooser opens
 * the album.
 */
class DhWebChromeClient(private val module: IWebViewModules) : WebChromeClient() {

    /**
     * The progress view shows while the page is under 100.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        module.setWebProgress(newProgress)
        module.getWebProgressView()?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
        module.getIMessage()?.OnPageProgressChanged(view?.url, newProgress.toFloat())
    }

    /**
     * Opens the album for images, at most the DhWebView's max count. The picked images go back as
     * Uris of their original files when the original toggle is on (or no compressed copy was made
     * yet), else of their compressed copies; a refused permission or a cancel hands back null.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val activity = module.getActivity() ?: return false
        val maxCount = (webView as? DhWebView)?.maxAlbumCount ?: UAlbumConfig(1).maxCount
        LogWebUtils.d("onShowFileChooser maxCount=$maxCount")
        val album = UAlbum()
        album.init(activity, UAlbumConfig(1, maxCount)) { granted ->
            if (granted) {
                album.open(activity) { list, original ->
                    val uris = list?.map { pathToUri(if (original || it.compressPath.isEmpty()) it.originPath else it.compressPath) }
                    filePathCallback?.onReceiveValue(uris?.toTypedArray())
                }
            } else {
                filePathCallback?.onReceiveValue(null)
            }
        }
        return true
    }

    /**
     * A content:// path is a Uri already; anything else is a file path.
     */
    private fun pathToUri(path: String): Uri {
        return if (path.startsWith("content://")) Uri.parse(path) else Uri.fromFile(File(path))
    }
}
