/*
 * Hosts a web page inside an Activity, with a navigation bar, a close button, a progress bar or
 * spinner, and a keyboard-height watcher around it. onCreate reads the orientation and theme
 * colour from the bundle and inflates the layout. initView then builds the WebView and its
 * controls, and onCreate wires the DhWebViewBridge and the KeyboardPopWindow. load() gives the
 * bridge the page URL as trustedUrl before loading. Native events reach the page through send(),
 * which passes Base64-encoded JSON to the bridge, or through onMessage(), which runs a script
 * call. show/hide map to onStart/onStop, and destroy() runs onDestroy, which tears the WebView
 * down and clears every shared reference.
 */
package com.dh.usdk.function.webview.viewcontainer

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.dh.usdk.function.webview.bean.DhWebAttributes
import com.dh.usdk.function.webview.bridge.DhWebViewBridge
import com.dh.usdk.function.webview.interfaces.IWebViewJSMessage
import com.dh.usdk.function.webview.interfaces.IWebViewMessage
import com.dh.usdk.function.webview.interfaces.IWebViewModules
import com.dh.usdk.function.webview.log.LogWebUtils
import com.dh.usdk.function.webview.utils.Base64Util
import com.dh.usdk.function.webview.utils.DhWebViewUtil
import com.dh.usdk.function.webview.utils.KeyboardPopWindow
import com.dh.usdk.function.webview.utils.SystemUIUtils
import com.dhu.function.webview.R

import org.json.JSONObject

/**
 * The container hands itself to the bridge twice: once as the module that exposes views and state,
 * and once as the sink for native-to-page messages.
 */
class DhWebViewContainer(context: Activity, bundle: Bundle) : BaseWebView(context, bundle), IWebViewModules, IWebViewJSMessage {

    private var webView: DhWebView? = null

    /**
     * Starts as portrait, but onCreate overwrites it with Bundle.getInt("game_ori"), which yields
     * 0 when the key is absent. The value is passed to KeyboardPopWindow and returned by getOri.
     */
    private var webViewOri: Int = Configuration.ORIENTATION_PORTRAIT

    private var process: ProgressBar? = null

    var loadingFl: FrameLayout? = null

    var loadingIv: ImageView? = null

    var closeIv: ImageView? = null

    private var navigationRl: RelativeLayout? = null

    /**
     * Holds the last value given to setWebProgress, even when the progress bar is not in use;
     * showNavigation reveals the close button only while this is below 100.
     */
    private var webProgress = 0  //webView进度

    /** 当前主题色*/
    var backgroundColor = ""

    /**自定义WebView属性*/
    var attributes: DhWebAttributes? = DhWebAttributes()

    /**键盘高度*/
    var keyBoardHeight: Int = 0

    /**键盘弹框*/
    var boardPop: KeyboardPopWindow? = null

    private var webRootLl: LinearLayout? = null

    /**
     * Written by setCanGoBack and by updateNav; goBack reads it to choose between stepping back in
     * history and tearing the container down.
     */
    var isCanBack = false

    var backIv: ImageView? = null

    var aheadIv: ImageView? = null

    /**是否拦截返回键*/
    var webBack : Boolean = false

    /**
     * Kept so that onDestroy can cancel the infinitely repeating spinner rotation.
     */
    private var loadingAnimator: ObjectAnimator? = null


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        //设置当前游戏的方向，传入
        bundle?.let {
            webViewOri = it.getInt("game_ori")
        }

        // initView looks views up by id, so the inflated layout must be attached before it runs.
        addRootView(
            LayoutInflater.from(mActivity).inflate(R.layout.dh_function_webview,null) as ViewGroup?
        )
        // Only a non-empty theme_color replaces the empty default, and this happens before
        // initView uses backgroundColor for the progress tint.
        var colorString = bundle?.getString("theme_color")
        if(colorString != null && colorString.isNotEmpty()){
            backgroundColor = colorString
        }
        //初始化View
        initView()

        // Created after initView; the same bridge later receives trustedUrl in load and carries
        // every send() call.
        jsMessage = DhWebViewBridge(this,this)
        DhWebViewUtil.initWebView(webView,jsMessage!!,this)

        // Each reported height is stored and announced to the page as "onKeyBoardHeight". A height
        // of zero or less means the keyboard closed: the root is refocused if visible, system UI
        // is hidden, and the stored height is clamped. For example, -12 becomes 0 after the
        // announcement.
        boardPop = KeyboardPopWindow(mActivity,webViewOri).apply {
            windowStateListener = {
                LogWebUtils.i("keyBoardHeight=$it")
                keyBoardHeight = it
                //抛出SDK
                send("onKeyBoardHeight")
                if(mRootView != null && keyBoardHeight <= 0 ){
                    if(mRootView.visibility == View.VISIBLE){
                        mRootView.requestFocus()
                    }
                    SystemUIUtils.hideSystemUI(mActivity)
                    keyBoardHeight = 0
                }
            }
        }
    }

    override fun create() {


    }

    private fun initView() {
        //用 Application context 创建WebView
        try {
            // Built on the application context so the WebView does not hold the Activity. If
            // construction throws, destroy() runs, the views are not set up and webView stays null, so
            // every later call uses a safe call.
            webView = DhWebView(mActivity.applicationContext)
        }catch (e: Exception){
            LogWebUtils.d("webview open failed,some exception was happened")
            LogWebUtils.d(e.toString())
            destroy()
            return
        }
        // The parent is the webViewFrame FrameLayout, so FrameLayout params are used; the
        // MATCH_PARENT constant has the same value in every LayoutParams class.
        val params = FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        webView?.layoutParams = params
        //添加webView
        findViewById<FrameLayout>(R.id.webViewFrame).addView(webView)
        //progress
        process = findViewById(R.id.progressPb)
        loadingFl = findViewById(R.id.loadingFl)
        loadingIv = findViewById(R.id.loadingIv)
        //关闭
        closeIv = findViewById(R.id.closeIv)
        //导航
        navigationRl = findViewById(R.id.navigationRl)

        webRootLl = findViewById(R.id.webRootLl)

        backIv = findViewById(R.id.backIv)

        aheadIv = findViewById(R.id.aheadIv)

        // A clickable root consumes taps that land on it, so they do not pass through to views
        // beneath the container.
        webRootLl?.isClickable = true

        webRootLl?.isFocusable = true


        //动画
        val rotation: ObjectAnimator = ObjectAnimator.ofFloat(loadingIv, "rotation",
            0f, 180f, 360f)
        rotation.duration = 700
        // The spinner rotates until onDestroy cancels it; meanwhile only its container's visibility
        // toggles.
        rotation.repeatCount = ValueAnimator.INFINITE
        rotation.interpolator = LinearInterpolator()
        rotation.start()
        loadingAnimator = rotation
        loadingFl?.visibility = View.GONE
        //进度条颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            process?.progressTintList =
                ColorStateList.valueOf(SystemUIUtils.getColor(mActivity, backgroundColor))
        }
        // After each history step, updateNav refreshes the arrow icons and isCanBack.
        backIv?.setOnClickListener {
            webView?.goBack()
            updateNav()
        }
        aheadIv?.setOnClickListener {
            webView?.goForward()
            updateNav()
        }
        findViewById<ImageView>(R.id.refreshIv).setOnClickListener {
            webView?.reload()
        }
        findViewById<ImageView>(R.id.outIv).setOnClickListener {
            destroy()
        }
            //关闭
        closeIv?.let {
            it.setOnClickListener { _ ->
                destroy()
            }
        }
        // Full mode shows the navigation bar; window mode follows the showNav flag from
        // attributes.
        if (isFull()) {
            setFullAdaptation()
        }else{
            attributes?.let {
                setWindowAdaptation(it.getShowNav())
            }
        }
        // Only a BACK press on ACTION_DOWN is handled, and only when attributes allow key back.
        // Returning true consumes the event; goBack then decides what happens.
        mRootView.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                LogWebUtils.d("key   onKey")
                if (event == null || keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_DOWN) {
                    return false
                }
                if(attributes?.getCanKeyGoBack() == true){
                    goBack()
                    return true
                }
                return false
            }

        })
    }

    /**
     * Receives OnDestroy and OnHide, is exposed through getIMessage, and is cleared in onDestroy.
     */
    var messageCallback: IWebViewMessage? = null
    fun setMessageObserver(callback: IWebViewMessage) {
        messageCallback = callback
    }

    /**
     * Paired with onStop, so the keyboard watcher is open only while the container is shown.
     */
    override fun onStart() {
        super.onStart()
        boardPop?.show()
    }

    override fun onStop() {
        super.onStop()
        boardPop?.close()
    }

    /**
     * Stores the nav flag in attributes before applying it, and always allows the close button.
     */
    private fun setWindowAdaptation(nav : Boolean){
        super.setWindowAdaptation()
        if (mRootView == null) {
            return
        }
        attributes?.setShowNav(nav)
        showNavigation(nav)
    }

    /**
     * Unlike the private overload, this one does not write the nav flag back into attributes.
     */
    public fun setWindowAdaptation(webClose : Boolean,nav : Boolean){
        super.setWindowAdaptation()
        if (mRootView == null) {
            return
        }
        showNavigation(webClose,nav)
    }

    /**
     * Without a bar, the page background turns transparent and the close button depends on
     * webClose and progress. For example, webClose=true with webProgress 100 leaves closeIv
     * unchanged, while webClose=false hides it. With a bar, the background is opaque, the close
     * button is hidden, and the bar takes the theme colour. Both branches end with the progress
     * bar hidden.
     */
    private fun showNavigation(webClose: Boolean,showNav: Boolean){
        if (!showNav) {
            webView?.setBackgroundColor(Color.TRANSPARENT)
            webView?.background?.alpha = 0
            navigationRl?.visibility = View.GONE
            if(webClose){
                if (webProgress < 100) {
                    closeIv?.visibility = View.VISIBLE
                }
            }else{
                closeIv?.visibility = View.GONE
            }
            navigationRl?.setBackgroundColor(Color.TRANSPARENT) //透明态
        } else {
            val color = mActivity.resources.getString(R.color.webView_background)
            webView?.setBackgroundColor(Color.parseColor(color))
            webView?.background?.alpha = 255
            closeIv?.visibility = View.GONE
            process?.visibility = View.GONE
            navigationRl?.visibility = View.VISIBLE
            navigationRl?.setBackgroundColor(SystemUIUtils.getColor(mActivity, backgroundColor))
        }
        process?.visibility = View.GONE
    }

    public fun showNavigation(nav: Boolean){
        showNavigation(true,nav)
    }

    override fun setOrientation(orientation: Int) {
        super.setOrientation(orientation)
    }

    /**
     * Marks the container full and then calls showNavigation(true), which shows the navigation
     * bar.
     */
    override fun setFullAdaptation() {
        super.setFullAdaptation()

        if (mRootView == null) {
            return
        }

        setFull(true)
        showNavigation(true)
    }

    override fun load(url: String?) {

    }

    /**
     * trustedUrl is set before loading so the bridge already knows the page URL when it starts.
     * The close button is shown for every load.
     */
    fun load(webAttr: DhWebAttributes) {
        LogWebUtils.i("load: " + System.identityHashCode(webAttr.getLoadUrl()))
        LogWebUtils.i("load: " + webAttr.getLoadUrl())
        jsMessage?.trustedUrl = webAttr.getLoadUrl()
        DhWebViewUtil.loadWebView(webAttr,webView)
        closeIv?.visibility = View.VISIBLE
    }


    /**
     * clearCache(true) also removes disk-cached files before the page reloads.
     */
    override fun refresh() {
        webView?.clearCache(true)
        webView?.reload()
    }

    /**
     * Teardown order: the callback hears OnDestroy before the base class runs. Then history and
     * the memory cache are cleared, the page is blanked, the WebView is destroyed and detached,
     * and the references are dropped. The keyboard listener is removed before close, so any height
     * reported during close no longer reaches this container.
     */
    override fun onDestroy() {
        setFull(true)
        messageCallback?.OnDestroy()
        super.onDestroy()
        // 清除历史记录
        webView?.clearHistory()
        webView?.clearCache(false)
        webView?.loadUrl("about:blank")
        webView?.destroy()

        val mWebViewParent = webView?.parent as ViewGroup?
        mWebViewParent?.removeView(webView)

        messageCallback = null
        webView = null

        jsMessage = null
        boardPop?.windowStateListener = null
        boardPop?.close()
        boardPop = null
        loadingAnimator?.cancel()
    }


    override fun show() {
        show(false)
    }

    /**
     * Hiding is honoured only in full mode, by switching to window mode without a bar. In
     * landscape the bar is padded on both sides by the larger rect inset: left 0 and right 88 give
     * 88 on each side.
     */
    override fun show(hideNavigationBar: Boolean) {
        onStart()
        if(hideNavigationBar && isFull()){
            setWindowAdaptation(!hideNavigationBar)
        }
        if (mActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val max = Math.max(rect.left, rect.right)
            if (max > 0 && navigationRl != null) {
                navigationRl?.setPadding(max, 0, max, 0)
            }
        }
    }

    /**
     * Closes the keyboard watcher and notifies the callback; the WebView and its page are kept.
     */
    override fun hide() {
        onStop()
        messageCallback?.OnHide()
    }

    override fun destroy() {
        onDestroy()
    }

    override fun stop() {
        webView?.stopLoading()
    }

    override fun goForward() {
        if (webView != null && webView!!.canGoForward()) {
            webView!!.goForward()
        }
    }

    /**
     * When the page intercepts back, it only receives "setBackAction". Otherwise, if key back is
     * allowed, the WebView steps back when history permits and the container is torn down when it
     * does not. If key back is not allowed, nothing happens.
     */
    override fun goBack() {
        if(webBack){
            //回调webView返回事件
            send("setBackAction")
        }else{
            if (attributes?.getCanKeyGoBack() == true) {
                if (isCanBack){
                    if(webView != null && webView!!.canGoBack()){
                        webView!!.goBack()
                    }else{
                        onDestroy()
                    }
                }else{
                    onDestroy()
                }
            }
        }

    }

    /**以下是IWebViewModule方法*/
    override fun getWebView(): WebView? {
        return webView
    }

    override fun getRootView(): ViewGroup? {
        return mRootView
    }

    override fun getIMessage(): IWebViewMessage? {
        return messageCallback
    }

    override fun getActivity(): Activity? {
        return mActivity
    }

    /**
     * getLoadProcess picks between the horizontal bar and the spinner container.
     */
    override fun getWebProgressView(): View? {
        return if (attributes?.getLoadProcess() == true) {
            process
        } else {
            loadingFl
        }
    }

    /**
     * The bar is updated only in progress-bar mode, but webProgress is always recorded for
     * showNavigation.
     */
    override fun setWebProgress(p: Int) {
        if (attributes?.getLoadProcess() == true) {
            process?.progress = p
        }
        webProgress = p
    }


    override fun getClose(): ImageView? {
        return closeIv
    }

    override fun getFull(): Boolean {
        return isFull()
    }

    override fun getOri(): Int {
        return webViewOri
    }

    override fun setCanGoBack(canBack: Boolean) {
        isCanBack = canBack
    }

    override fun getWebViewRect(): Rect {
        return rect
    }

    override fun getBoardHeight(): Int {
        return keyBoardHeight
    }

    override fun setBackAction(canBack: Boolean) {
        webBack = canBack
    }

    /**
     * Besides swapping the arrow icons, this resets isCanBack from the WebView's actual history.
     */
    override fun updateNav() {
        if(webView != null && !webView!!.canGoForward()){
            aheadIv?.setImageResource(R.drawable.dhweb_unable_forward)
        }else{
            aheadIv?.setImageResource(R.drawable.dhweb_forward)
        }
        if(webView != null && !webView!!.canGoBack()){
            isCanBack = false
            backIv?.setImageResource(R.drawable.dhweb_unable_back)
        }else{
            isCanBack = true
            backIv?.setImageResource(R.drawable.dhweb_back)
        }
    }

    /**
     * Applied at once to the bar, the progress tint and the root background, and stored for later
     * showNavigation calls.
     */
    override fun setThemeColor(color: String) {

        backgroundColor = color
        navigationRl?.setBackgroundColor(SystemUIUtils.getColor(mActivity, backgroundColor))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            process?.progressTintList =
                ColorStateList.valueOf(SystemUIUtils.getColor(mActivity, backgroundColor))
        }
        setRootBackgroundColor(SystemUIUtils.getColor(mActivity, backgroundColor))
    }

    var jsMessage: DhWebViewBridge? = null

    /**
     * Wraps the method name as {"native_method": data} and Base64-encodes it. The message is
     * dropped if encoding returns null or if onDestroy has already cleared the bridge.
     */
    override fun send(data: String) {
        val obj = JSONObject()
        obj.put("native_method", data)
        val string = Base64Util.encodeBase64(obj.toString())
        if (string != null && jsMessage != null) {
            jsMessage!!.send(string)
        }
    }

    /**
     * evaluateJavascript needs API 19 and logs the script result; older devices run the same call
     * as a javascript: URL.
     */
    override fun onMessage(data: String) {
        //向js传递参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView?.evaluateJavascript("javascript:DhWebViewBridge.onMessage('$data')") { s ->
                LogWebUtils.d("onReceiveValue：$s")
            }
        } else {
            webView?.loadUrl("javascript:DhWebViewBridge.onMessage('$data')")
        }

    }

    /**
     * Forwards the album selection limit to the DhWebView.
     */
    override fun updateAlbumMaxCount(maxCount: Int) {
        webView?.updateMaxAlbum(maxCount)
    }

}
