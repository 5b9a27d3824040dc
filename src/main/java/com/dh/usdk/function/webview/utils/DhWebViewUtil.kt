/*
 * Sets up a WebView, loads pages into it, and offers helpers for sharing and origin checks.
 * initWebView turns on JavaScript and DOM storage and exposes the bridge object to page scripts.
 * It also installs chrome and view clients built from the same module, and passes downloads to the
 * system through the module's activity. loadWebView then applies the font size, zoom and user
 * agent for each page before loading it. A null WebView makes both methods do nothing.
 */
package com.dh.usdk.function.webview.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.dh.usdk.function.webview.DhWebChromeClient
import com.dh.usdk.function.webview.DhWebViewClient
import com.dh.usdk.function.webview.bean.DhWebAttributes
import com.dh.usdk.function.webview.bridge.DhWebViewBridge
import com.dh.usdk.function.webview.downloadsupport.DownLoadUtils
import com.dh.usdk.function.webview.interfaces.IWebViewModules
import com.dh.usdk.function.webview.log.LogWebUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DhWebViewUtil {

    fun loadWebView(webAttr: DhWebAttributes, webView: WebView?) {
        LogWebUtils.i("load: "+ System.identityHashCode(webAttr.loadUrl))
        LogWebUtils.i("load: "+ webAttr.loadUrl)
        webView?.settings?.apply {
            defaultFontSize = webAttr.defaultFontSize.toInt()
            setSupportZoom(webAttr.zoomable)
            userAgentString = webAttr.userAgent
        }
        webView?.loadUrl(webAttr.loadUrl)
    }

    fun initWebView(webView: WebView?, jsMessage: DhWebViewBridge, module: IWebViewModules) {
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowContentAccess = true
        }

        // Page scripts reach jsMessage as window.DhWebViewBridge. Only its methods annotated with
        // @JavascriptInterface can be called from a page.
        webView?.addJavascriptInterface(jsMessage, "DhWebViewBridge")

        webView?.webChromeClient = DhWebChromeClient(module)

        webView?.setDownloadListener { url, ua, contentDisposition, mimetype, contentLength ->
            LogWebUtils.i("Download:"+ url)//下载地址
            LogWebUtils.i("Download:"+ ua)//UA
            LogWebUtils.i("Download:"+ contentDisposition)//一些信息内容，可用于文件命名
            LogWebUtils.i("Download:"+ mimetype)//文件类型
            LogWebUtils.i("Download:"+ contentLength)//文件大小
            // If the module has no activity, the download is dropped. Otherwise the WebView steps
            // back after handing the download off, leaving the page that triggered it.
            module.getActivity()?.let {
                DownLoadUtils.downLoadBySystem(it, url, contentDisposition, mimetype)
                //返回上一页
                webView.goBack()
            }
        }

        webView?.webViewClient = DhWebViewClient(module)
    }

    fun localShareStart(activity: Activity, url : String){
        LogWebUtils.i("调用本地分享 ....")

        // The main dispatcher lets callers on any thread start the chooser, since activity calls
        // belong on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            val share = Intent()
            share.putExtra(Intent.EXTRA_TEXT, url)
            share.type = "text/plain"
            share.action = Intent.ACTION_SEND

            // The chooser has an empty title. Any result returns to the activity's
            // onActivityResult with request code 0x1234.
            activity.startActivityForResult(Intent.createChooser(share, ""), 0x1234)
        }
    }

    /**
     * Whether two addresses share an origin (scheme and host:port); a null address shares none.
     */
    @JvmStatic
    fun isSameOrigin(url: String?, other: String?): Boolean {
        val page = Uri.parse(url ?: return false)
        val origin = Uri.parse(other ?: return false)
        return page.scheme == origin.scheme && page.authority == origin.authority
    }
}
