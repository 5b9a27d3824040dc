/*
 * Hands a web download to the system DownloadManager. downLoadBySystem builds a request, names the
 * file from the URL, Content-Disposition and MIME type, and picks a destination by API level.
 * startDownload then enqueues the request and registers a completion receiver. Nothing reports
 * success or failure back to the caller.
 */
package com.dh.usdk.function.webview.downloadsupport

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Context.DOWNLOAD_SERVICE
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.URLUtil
import com.dh.usdk.function.webview.log.LogWebUtils

object DownLoadUtils {
    fun downLoadBySystem(
        context: Activity?,
        url: String?,
        contentDisposition: String?, mimetype: String
    ) {
        //指定下载地址
        if (url.isNullOrEmpty()) {
            // A null or empty URL ends the call before any request is built.
            return
        }
        val request =
            DownloadManager.Request(Uri.parse(url))

        //允许在计费流量下下载
        request.setAllowedOverMetered(true)
        //设置是否允许漫游状态下下载
        request.setAllowedOverRoaming(true)

        val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
        LogWebUtils.i("downLoadBySystem:fileName:$fileName")
        //下载进行时和完成后显示通知
        request.setNotificationVisibility(
            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
        )
        request.setTitle(fileName)
        // The raw Content-Disposition text, which may be null, becomes the notification
        // description.
        request.setDescription(contentDisposition)
        // With a null activity the request is built but never enqueued.
        if (context != null) {
            try {
                // On API 29 (Android 10) and later the file goes to the shared Downloads folder;
                // earlier versions use the app's own external Downloads folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, fileName
                    )
                    startDownload(context, request)
                } else {
                    //指定下载路径
                    request.setDestinationInExternalFilesDir(
                        context, Environment.DIRECTORY_DOWNLOADS, fileName
                    )
                    startDownload(context, request)
                }
            } catch (e: Exception) {
                // Errors from setting the destination or from enqueueing are printed and
                // swallowed.
                e.printStackTrace()
            }
        }
    }

    private fun startDownload(
        context: Context?, request: DownloadManager.Request
    ) {
        if (context != null) {
            //获取下载管理器
            val downloadManager =
                context.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            //将下载请求加入下载队列
            val downloadId = downloadManager.enqueue(request)
            LogWebUtils.d("downloadId: $downloadId")
            // 注册广播接收者，监听下载状态
            val receiver: BroadcastReceiver = DownloadFinishReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            context.registerReceiver(receiver, intentFilter)
        }
    }

}
