/*
 * Connects page JavaScript to native code. `send` receives Base64-encoded JSON from the page and
 * decodes it on the main thread. If the JSON names a `native_method`, `send` dispatches it through
 * `method`; otherwise it forwards the raw text to `OnJsFuncCall`. `method` answers queries by
 * adding the result to the request object and passing it to `onMessage`, which relays it on the
 * main thread to `webViewMsg`. No request is served unless the view's current URL has the same
 * origin as `trustedUrl`, so that field must be set first.
 */
package com.dh.usdk.function.webview.bridge

import android.webkit.JavascriptInterface

import com.dh.usdk.function.webview.interfaces.IWebViewJSMessage
import com.dh.usdk.function.webview.interfaces.IWebViewModules
import com.dh.usdk.function.webview.manager.DhWebViewData
import com.dh.usdk.function.webview.utils.DhWebViewUtil
import com.dh.usdk.function.webview.log.LogWebUtils
import com.dh.usdk.function.webview.utils.Base64Util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * `webViewMsg` receives replies for the page, while `modules` supplies the view, activity, layout
 * values and the actions that requests can trigger.
 */
class DhWebViewBridge(var webViewMsg: IWebViewJSMessage?, var modules:IWebViewModules) :
    IWebViewJSMessage {
    /**
     * Holds the `actionName` given by the last `setBackAction` call that carried settings; a
     * settings-less query returns it.
     */
    var actionMethodName:String?=""

    /** The url the game loaded; only pages from its origin get game data or control the view. */
    var trustedUrl: String? = null

    /**
     * JavaScript calls arrive on a WebView background thread, so all handling is moved to Main
     * before it touches the view or the listeners.
     */
    @JavascriptInterface
    override fun send(data: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val jsonString = Base64Util.decodeBase64(data)
            LogWebUtils.d("JavascriptInterface send: $jsonString")
            // Stays null when the decoded text is not valid JSON; the text is then forwarded
            // unchanged.
            var jsonObject: JSONObject? = null
            try {
                jsonObject = JSONObject(jsonString)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            if (null != jsonObject) {
                val nativeMethod: String = jsonObject.optString("native_method")
                if (nativeMethod.isNotEmpty()) {
                    method(nativeMethod, jsonObject)
                } else {
                    modules.getIMessage()?.OnJsFuncCall(jsonString)
                }
            } else {
                modules.getIMessage()?.OnJsFuncCall(jsonString)
            }
        }

    }

    override fun onMessage(data: String) {
        GlobalScope.launch(Dispatchers.Main) {
            webViewMsg?.onMessage(data)
        }
    }


    internal fun method(nativeMethod: String, json: JSONObject) {
        // Requests from a page outside the trusted origin are dropped without any reply.
        if (!DhWebViewUtil.isSameOrigin(modules.getWebView()?.url, trustedUrl)) return
        when (nativeMethod) {
            "getGameData" -> {
                // With no game data stored, the request goes to the listener as-is instead of
                // being answered here.
                if (DhWebViewData.webGameData.isEmpty()) {
                    modules.getIMessage()?.OnJsFuncCall(json.toString())
                } else {
                    val jObject = JSONObject()
                    jObject.put("getRoleInfo", DhWebViewData.webUserJson)
                    jObject.put("getUrlInfo", DhWebViewData.webURLJson)
                    jObject.put("getGameInfo", DhWebViewData.webGameJson)
                    // `put` mutates the request itself, so the reply echoes every request field
                    // plus the answer under the method name, e.g.
                    // {"native_method":"getGameData","getGameData":{...}}.
                    onMessage(json.put(nativeMethod, jObject).toString())
                }
            }

            "getRoleInfo" -> {
                onMessage(json.put(nativeMethod, DhWebViewData.webUserJson).toString())
            }

            "getUrlInfo" -> {
                onMessage(json.put(nativeMethod, DhWebViewData.webURLJson).toString())
            }

            "getGameInfo" -> {
                onMessage(json.put(nativeMethod, DhWebViewData.webGameJson).toString())
            }

            "getScreenRect" -> {
                val jsonObject = JSONObject()
                val webViewRect = modules.getWebViewRect()
                jsonObject.put("left", webViewRect.left)
                jsonObject.put("right", webViewRect.right)
                jsonObject.put("top", webViewRect.top)
                jsonObject.put("bottom", webViewRect.bottom)
                onMessage(json.put(nativeMethod, jsonObject).toString())
            }

            "onKeyBoardHeight" -> {
                onMessage(json.put(nativeMethod, modules.getBoardHeight()).toString())
            }

            "callShare" -> {
                // A missing settings object or missing url both give an empty share URL.
                var shareUrl = json.optJSONObject(nativeMethod)?.optString("url") ?: ""
                modules.getActivity()?.let {
                    DhWebViewUtil.localShareStart(it, shareUrl)
                }
            }
            "setImageMaxCount"->{
                try {
                    // The count is read as a string and then converted with `toInt`. A missing key
                    // or a non-numeric value throws, and the catch below reports it, so the album
                    // limit is left unchanged.
                    var count = json.optJSONObject(nativeMethod)?.getString("count")
                    count?.let {
                        modules.updateAlbumMaxCount(count.toInt())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "setThemeColor"->{
                try {
                    // A missing `navigationBar` key throws and is caught, leaving the theme
                    // unchanged.
                    var themeColor = json.optJSONObject(nativeMethod)?.getString("navigationBar")
                    themeColor?.let {
                        modules.setThemeColor(themeColor)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "hide"->{
                modules.hide()
            }
            "destroy"->{
                modules.destroy()
            }
            "setBackAction"->{
                try {
                    // With a settings object, the back action is set from its "type" (false when
                    // absent) and `actionName` is read from the top-level request. Without
                    // settings, the call is a query and replies with type true and the stored
                    // name.
                    val settingObject = json.optJSONObject(nativeMethod)
                    if(settingObject!=null){
                        modules.setBackAction(settingObject.optBoolean("type",false)!!)
                        actionMethodName = json.optString("actionName")
                    }else{
                        var getBackAction=JSONObject().apply {
                            put("type",true)
                            put("actionName",actionMethodName)
                        }
                        onMessage(json.put(nativeMethod, getBackAction).toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
