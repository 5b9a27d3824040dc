/*
 * Receives the DownloadManager broadcast that a download finished and only logs the download's id.
 */
package com.dh.usdk.function.webview.downloadsupport

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dh.usdk.function.webview.log.LogWebUtils

/**
 * Hears the system DownloadManager's broadcast that a download has completed.
 */
class DownloadFinishReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            // -1 is logged when the broadcast carries no download id.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            LogWebUtils.i("download complete: $downloadId")
        }
    }
}
