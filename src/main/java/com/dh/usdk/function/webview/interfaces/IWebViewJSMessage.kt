package com.dh.usdk.function.webview.interfaces

/**
 * Two-way string channel between native code and page script.
 */
interface IWebViewJSMessage {
    // 接收来自 WebView 内容发送的消息
    fun onMessage(message: String)

    // 发送数据到 WebView
    fun send(message: String)
}
