/*
 * Callback contract that reports page start, finish, progress and errors, hide and destroy events,
 * JavaScript-to-native calls and received messages.
 */
package com.dh.usdk.function.webview.interfaces

interface IWebViewMessage {

    fun OnDestroy()

    fun OnPageStart(url: String?)

    fun OnPageFinish(url: String?)

    /**
     * @param code: 错误码
     * @param desc: 错误描述
     */
    fun OnPageError(url: String, code: Int, desc: String?)

    fun OnPageProgressChanged(url: String?, process: Float)

    fun OnHide()

    /**
     * javascript调用原生方法
     */
    fun OnJsFuncCall(params: String?)

    fun OnMessageReceived(msg : String?)
}
