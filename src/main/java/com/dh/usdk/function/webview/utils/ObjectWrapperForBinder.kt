package com.dh.usdk.function.webview.utils

import android.os.Binder

/**
 * This class is used to pass arbitrary objects through the Intent.
 */
data class ObjectWrapperForBinder(val data:Any) : Binder()
