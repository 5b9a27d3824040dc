/*
 * Converts text to and from Base64 over UTF-8 bytes, using the platform codec with no line breaks.
 */
package com.dh.usdk.function.webview.utils

import android.util.Base64
import java.io.UnsupportedEncodingException

object Base64Util {
    @JvmStatic
    fun encodeBase64(data: String): String {
        return Base64.encodeToString(data.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
    @JvmStatic
    fun decodeBase64(data: String): String {
        // Invalid Base64 input makes the platform decoder throw IllegalArgumentException, which is
        // not caught here.
        val arr = Base64.decode(data, Base64.NO_WRAP)
        return try {
            String(arr, Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            String(arr, Charsets.UTF_8)
        }
    }
}
