package com.dh.usdk.function.webview.utils

import android.os.Bundle

/**
 * Puts an object that cannot be serialised (an observer) in an Intent: the Bundle holds it wrapped
 * in a Binder, which stays the same object within the process.
 */
object IntentBundle {

    @JvmStatic
    fun create(key: String, value: Any): Bundle {
        val bundle = Bundle()
        bundle.putBinder(key, ObjectWrapperForBinder(value))
        return bundle
    }
}
