/*
 * Wraps a DhWebViewContainer so callers on another thread, such as the Unity player, can drive an
 * in-app web view; nearly every view operation is launched as a coroutine on the main thread,
 * while attribute setters write the shared `attributes` and `location` objects immediately. The
 * order of calls matters: a constructor builds the container asynchronously, `create` records the
 * game orientation and registers with DhWebViewManager, and `setOrientation` compares against that
 * orientation. `show` then either opens the container in the current window or starts
 * DhWebActivity. Page and JavaScript events come back through the private `message` proxy, which
 * forwards them to whatever observer is currently set.
 */
package com.dh.usdk.function.webview.manager

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.dh.usdk.function.webview.bean.DhWebAttributes
import com.dh.usdk.function.webview.bean.DhWebLocation
import com.dh.usdk.function.webview.constants.WebConstants
import com.dh.usdk.function.webview.interfaces.IWebViewAttributes
import com.dh.usdk.function.webview.interfaces.IWebViewBase
import com.dh.usdk.function.webview.interfaces.IWebViewMessage
import com.dh.usdk.function.webview.log.LogWebUtils
import com.dh.usdk.function.webview.utils.IntentBundle
import com.dh.usdk.function.webview.viewcontainer.DhWebActivity
import com.dh.usdk.function.webview.viewcontainer.DhWebViewActivityManager
import com.dh.usdk.function.webview.viewcontainer.DhWebViewContainer
import com.dhu.function.webview.R
import com.unity3d.player.UnityPlayer
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DhWebViewHelper : IWebViewBase, IWebViewAttributes {

    /**
     * Null until a constructor's coroutine runs, and cleared again when the proxy receives
     * OnDestroy.
     */
    var mContext: Activity? = null
    /**
     * Stays null if no activity was available when the constructor's coroutine ran, so every view
     * call here uses a safe call and silently does nothing.
     */
    var webView: DhWebViewContainer? = null
    /**
     * Derived only in setOrientation; true when the requested page orientation differs from the
     * game's, or when create has not yet recorded the game's orientation.
     */
    var useActivity: Boolean = false
    var originalOri: Int? = null

    private var outsideMessage: IWebViewMessage? = null

    /**
     * The container and DhWebActivity hold this proxy rather than the caller's observer, so
     * `setMessageObserver` can set or replace the observer at any time and events simply drop
     * while none is set.
     */
    private val message = object : IWebViewMessage {
        override fun OnJsFuncCall(msg: String?) {
            outsideMessage?.OnJsFuncCall(msg)
        }

        override fun OnMessageReceived(msg: String?) {
            outsideMessage?.OnMessageReceived(msg)
        }

        override fun OnPageStart(url: String?) {
            outsideMessage?.OnPageStart(url)
        }

        override fun OnPageProgressChanged(url: String?, process: Float) {
            outsideMessage?.OnPageProgressChanged(url, process)
        }

        override fun OnPageError(url: String, code: Int, msg: String?) {
            outsideMessage?.OnPageError(url,code, msg)
        }

        override fun OnPageFinish(url: String?) {
            outsideMessage?.OnPageFinish(url)
        }

        // Unregisters the helper and drops its activity, container and observer references, so a
        // destroyed helper no longer keeps the activity reachable.
        override fun OnDestroy() {
            DhWebViewManager.getInstance().removeHelper(this@DhWebViewHelper)
            outsideMessage?.OnDestroy()
            outsideMessage = null
            webView = null
            mContext = null
        }

        override fun OnHide() {
            outsideMessage?.OnHide()
        }
    }


    var attributes: DhWebAttributes = DhWebAttributes()
    var location: DhWebLocation = DhWebLocation()
    /**
     * Cleared by supportTurnWindow(true), which forces the in-window path even when the
     * orientations differ.
     */
    var canUseActivity: Boolean = true

    constructor(){
        LogWebUtils.d("DhWebVIewHelper constructor")
        // With no activity passed in, this falls back to Unity's current activity when the
        // coroutine runs on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            if (mContext == null) {
                this@DhWebViewHelper.mContext = UnityPlayer.currentActivity
            }
            LogWebUtils.d("DhWebVIewHelper constructor activity:${System.identityHashCode(mContext)}")
            webView = if (mContext == null) null else DhWebViewContainer(mContext!!, Bundle())
        }
    }

    constructor(context: Activity) {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper constructor(context)")
            this@DhWebViewHelper.mContext = context
            LogWebUtils.d("DhWebVIewHelper constructor activity:${System.identityHashCode(context)}")
            webView = if (mContext == null) null else DhWebViewContainer(mContext!!, Bundle())
        }

    }

    fun setMessageObserver(message: IWebViewMessage) {
        this.outsideMessage = message
    }

    /**
     * A null url is ignored; otherwise the url is stored in the shared attributes, so the
     * container receives it together with every option set so far.
     */
    override fun load(url: String?) {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper load: $url")
            if (url != null) {
                attributes.loadUrl = url
                webView?.load(attributes)
            }
        }
    }

    override fun create() {

        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper create")
            // stored as 0 for a landscape game, 1 otherwise
            originalOri =
                if (mContext?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    WebConstants.ORIENTATION_LANDSCAPE
                } else {
                    WebConstants.ORIENTATION_PORTRAIT
                }
            val bundle = Bundle()
            // The container reads the game orientation from this bundle under "game_ori", the same
            // key showActivity passes to DhWebActivity.
            bundle.putInt("game_ori", originalOri!!)

            webView?.onCreate(bundle)

            if (mContext != null) {
                DhWebViewManager.getInstance().addHelper(this@DhWebViewHelper)
            }

            // The proxy is attached only after the container's onCreate.
            webView?.setMessageObserver(message)

            // A user agent set before create is kept; otherwise the web view's default string is
            // stored, so getUserAgent returns it afterwards.
            if(attributes.userAgent.isEmpty()){
                var userAgentString = webView?.getWebView()?.settings?.userAgentString


                attributes.userAgent = "$userAgentString"
            }

            LogWebUtils.d("DhWebVIewHelper userAgentString: ${attributes.userAgent}")
        }

    }

    override fun show() {
        show(false)
    }

    override fun show(hideNavigationBar: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper show:$hideNavigationBar")

            // Falls back to the navBar color resource; Integer.toHexString of an ARGB int such as
            // 0xFF3366CC gives "ff3366cc", stored as "#ff3366cc".
            if (attributes.themeColor.isEmpty()) {
                val color =
                    Integer.toHexString(mContext!!.resources.getColor(R.color.webView_navBar))
                attributes.themeColor = "#${color}"
                LogWebUtils.d("DhWebVIewHelper ThemeColor $color")
            }
            LogWebUtils.d("DhWebVIewHelper ThemeColor ${attributes.themeColor}")

            // For example, a landscape game that calls setOrientation with the portrait constant
            // gets a separate DhWebActivity, while a matching orientation shows the container
            // inside the game's window.
            if (useActivity && canUseActivity) {
                showActivity(hideNavigationBar)
            } else {
                webView?.setThemeColor(attributes.themeColor)
                webView?.attributes = attributes
                webView?.setViewAttributes(location)
                webView?.show(hideNavigationBar)
            }
        }
    }

    /**
     * The attributes, game orientation and requested page orientation are handed to the new
     * activity as intent extras, and the message proxy travels through IntentBundle, so that
     * activity reports its events to the same observer.
     */
    fun showActivity(hideNav: Boolean) {
        val intent = Intent(mContext, DhWebActivity::class.java)

        intent.putExtra("web_message", IntentBundle.create("web_message", message))

        // showNav is the inverse of hideNav and is written into the shared attributes before they
        // are put into the intent.
        attributes.showNav = !hideNav

        intent.putExtra("web_attributes", attributes as Serializable)
        intent.putExtra("game_ori", originalOri as Serializable?)
        intent.putExtra("web_ori", location.orientation)
        LogWebUtils.d("DhWebViewHelper IWebViewMessage:${System.identityHashCode(message)}")
        mContext?.startActivity(intent)
    }

    override fun refresh() {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper refresh")
            webView?.refresh()
        }
    }

    override fun hide() {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper hide")
            webView?.hide()
        }
    }

    /**
     * Resetting attributes and location means a later create and show on this helper start from
     * default options; unregistering happens separately, when the proxy receives OnDestroy.
     */
    override fun destroy() {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper destroy")
            webView?.destroy()
            attributes.reSet()
            location.reSet()
        }
    }

    override fun stop() {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper stop")
            webView?.stop()
        }
    }

    override fun goForward() {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper goForward")
            webView?.goForward()
        }
    }

    override fun goBack() {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper goBack")
            webView?.goBack()
        }
    }

    override fun setSize(width: Int, height: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper setSize width=$width,height=$height")
            location.width = width
            location.height = height
            webView?.setViewAttributes(location)
            // Re-applying the adaptation after each size or position change keeps the container
            // laid out to the new location.
            webView?.setWindowAdaptation(webClose = false, nav = false)
        }
    }

    override fun setPoint(x: Float, y: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper setPoint($x,$y)")
            // Coordinates are truncated toward zero, so 12.9 becomes 12.
            location.left = x.toInt()
            location.top = y.toInt()
            webView?.setViewAttributes(location)
            webView?.setWindowAdaptation(webClose = false, nav = false)
        }
    }

    override fun setFullScreen() {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper setFullScreen")
            // Replacing location with a fresh instance discards earlier size, point, gravity and
            // orientation values, including the orientation that showActivity later passes along.
            location = DhWebLocation()
            webView?.setFullAdaptation()
        }
    }

    override fun supportTurnWindow(supportTurn: Boolean) {
        LogWebUtils.d("DhWebVIewHelper supportTurnWindow")
        canUseActivity = !supportTurn
    }

    override fun showBackAndForwardBtn(showBtn: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper showNavigation")
            webView?.showNavigation(showBtn)
        }
    }

    override fun setGravity(gravity: Int) {

        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper setGravity: $gravity")
            location.gravity = gravity
            webView?.setViewAttributes(location)
        }
    }

    /**
     * Runs synchronously, so it must follow create's coroutine to compare against the real game
     * orientation; called earlier, originalOri is still null and useActivity becomes true.
     */
    override fun setOrientation(orientation: Int) {
        LogWebUtils.d("DhWebVIewHelper setOrientation: $orientation")

        location.orientation = orientation
        useActivity = originalOri == null || originalOri != orientation
    }

    override fun setUserAgent(userAgent: String?) {
        LogWebUtils.d("DhWebVIewHelper setUserAgent: $userAgent")

        if(userAgent!=null){
            attributes.userAgent = userAgent
        }
    }

    override fun getUserAgent():String {
        LogWebUtils.d("DhWebVIewHelper getUserAgent")
        return attributes.userAgent
    }

    override fun setDefaultFontSize(size: Float) {
        LogWebUtils.d("DhWebVIewHelper setDefaultFontSize $size")

        attributes.defaultFontSize = size
    }

    override fun setZoomable(able: Boolean) {
        attributes.zoomable = able
        LogWebUtils.d("DhWebVIewHelper setZoomable ${attributes.zoomable}")
    }

    override fun canGoBack(canBack: Boolean) {
        LogWebUtils.d("DhWebVIewHelper canGoBack $canBack")

        attributes.canKeyGoBack = canBack
    }

    override fun isShowProgress(showProcess: Boolean) {
        LogWebUtils.d("DhWebVIewHelper isShowProgress $showProcess")

        attributes.loadProcess = showProcess
    }

    /**
     * Runs on the calling thread instead of being posted, and sets the color on both the in-window
     * container and DhWebViewActivityManager.
     */
    override fun setThemeColor(themeColor: String) {
        LogWebUtils.d("DhWebVIewHelper setThemeColor $themeColor")
        attributes.themeColor = themeColor
        webView?.setThemeColor(attributes.themeColor)
        DhWebViewActivityManager.getInstance().setThemeColor(attributes.themeColor)
    }

    fun isCanBack(): Boolean {
        LogWebUtils.d("DhWebVIewHelper isCanBack ${attributes.canKeyGoBack}")

        return attributes.canKeyGoBack
    }

    /**
     * Null messages are dropped; others are handed to the container's jsMessage handler on the
     * main thread.
     */
    fun callJsFunc(msg: String?) {
        GlobalScope.launch(Dispatchers.Main) {
            LogWebUtils.d("DhWebVIewHelper CallJSFunc")
            if (msg != null) {
                webView?.jsMessage?.onMessage(msg)
            }
        }
    }

    /**
     * Sets the shared LogWebUtils debug flag directly rather than storing it on this helper.
     */
    fun setDebug(debug: Boolean) {
        LogWebUtils.isDebug = debug
    }
}
