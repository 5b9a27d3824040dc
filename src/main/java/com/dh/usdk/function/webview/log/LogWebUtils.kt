/*
 * Logs under one shared tag. Only d() checks isDebug, which starts false; i(), w() and e() always
 * print.
 */
package com.dh.usdk.function.webview.log

import android.util.Log
import kotlin.jvm.JvmStatic

object LogWebUtils {

    private val TAG = "dh_webView"

    @JvmStatic var isDebug = false

    @JvmStatic
    fun d(msg: String) {
        if (isDebug) Log.d(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String) {
        Log.w(TAG, msg)
    }

}
