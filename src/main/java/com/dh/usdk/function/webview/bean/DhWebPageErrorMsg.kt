package com.dh.usdk.function.webview.bean

/**
 * The main-frame error of the page being loaded, reported to the observer when the page finishes.
 */
class DhWebPageErrorMsg {
    var code: Int = 0
    var url: String = ""
    var msg: String = ""
}
