/*
 * Hosts a web page in its own full-screen activity and exposes it through the module, JS-message
 * and manager interfaces so other code can drive it. onCreate reads the page orientation, the
 * attributes and a binder-wrapped message callback from the intent, then builds the views and the
 * web view, wires the bridge, loads the page, colours and hides the system bars, pads for display
 * cutouts, registers with the activity manager and listens for the soft keyboard. Native events
 * reach the page through send, which wraps a method name in JSON, Base64-encodes it and hands it
 * to the bridge; onMessage calls DhWebViewBridge.onMessage inside the page. Fields such as
 * webBack, isCanBack, webProgress, rect and keyBoardHeight are written by the interface setters
 * and listeners, and are read by back handling, navigation and the getters.
 */
package com.dh.usdk.function.webview.viewcontainer

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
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
import com.dh.usdk.function.webview.constants.WebConstants
import com.dh.usdk.function.webview.interfaces.IActivityWebViewManager
import com.dh.usdk.function.webview.interfaces.IWebViewJSMessage
import com.dh.usdk.function.webview.interfaces.IWebViewMessage
import com.dh.usdk.function.webview.interfaces.IWebViewModules
import com.dh.usdk.function.webview.log.LogWebUtils
import com.dh.usdk.function.webview.utils.Base64Util
import com.dh.usdk.function.webview.utils.DhWebViewUtil
import com.dh.usdk.function.webview.utils.ObjectWrapperForBinder
import com.dh.usdk.function.webview.utils.SoftKeyBoardListener
import com.dh.usdk.function.webview.utils.SystemUIUtils
import com.dhu.function.webview.R

import org.json.JSONObject
import kotlin.math.max

class DhWebActivity : Activity(), IWebViewModules, IWebViewJSMessage, IActivityWebViewManager {

    /**
     * Written by setCanGoBack and recomputed by updateNav; onBackPressed steps back in history
     * only while this is true and the web view also reports it can go back.
     */
    var isCanBack = false
    private var process: ProgressBar? = null
    var loadingFl: FrameLayout? = null
    var loadingIv: ImageView? = null
    var closeIv: ImageView? = null
    /**
     * Starts at 1 and is replaced in onCreate by the "web_ori" extra, which falls back to 0; any
     * value other than ORIENTATION_PORTRAIT gives sensor landscape.
     */
    private var webViewOri = 1
    var backIv: ImageView? = null
    var aheadIv: ImageView? = null
    private var webRootLl: LinearLayout? = null
    private var navigationRl: RelativeLayout? = null
    /**
     * Stays empty unless the attributes carry a non-empty theme colour or setThemeColor runs; it
     * is passed to SystemUIUtils for the bars, the progress tint and the navigation bar.
     */
    var backgroundColor: String = ""
    /**
     * The default instance is replaced in onCreate by the intent extra, which may be null, so
     * every later use checks for null.
     */
    private var attributes: DhWebAttributes? = DhWebAttributes()
    private var mRootView: View? = null
    private var messageCallback: IWebViewMessage? = null //js交互回调
    private var webView: DhWebView? = null

    private var jsMessage: DhWebViewBridge? = null
    private var webProgress = 0
    /**
     * Each field holds a safe-inset distance from the display cutout, not a coordinate: right is
     * the inset from the right edge. setFillPaddings reads left and right, and getWebViewRect
     * returns the whole object.
     */
    private var rect = Rect()
    var keyBoardHeight = 0
    /**
     * When true, a back press is forwarded to the page as "setBackAction" instead of being handled
     * natively.
     */
    var webBack = false
    private var loadingAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogWebUtils.d("DhWebActivity onCreate")
        // Inflated without a parent; the same view becomes the content view and is what
        // getRootView returns.
        mRootView = LayoutInflater.from(this).inflate(R.layout.dh_function_webview, null)
        // 游戏的屏幕方向
        intent.getIntExtra("game_ori", 1)
        // 网页的屏幕方向
        webViewOri = intent.getIntExtra("web_ori", 0)
        requestedOrientation =
            if (webViewOri == WebConstants.ORIENTATION_PORTRAIT) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        attributes = intent.getSerializableExtra("web_attributes") as DhWebAttributes?
        val themeColor = attributes?.themeColor
        if (!themeColor.isNullOrEmpty()) {
            backgroundColor = themeColor
        }
        val bundle = intent.getBundleExtra("web_message")
        // The callback arrives wrapped in ObjectWrapperForBinder inside the "web_message" bundle,
        // and its data is unwrapped as the message interface.
        messageCallback = (bundle?.get("web_message") as ObjectWrapperForBinder).data as IWebViewMessage
        LogWebUtils.d("DhWebActivity IWebViewMessage:" + System.identityHashCode(messageCallback))
        // Must come before initView, because initView finds the progress bar, buttons and web view
        // frame by id in this content.
        setContentView(mRootView)
        // The order matters here: initView creates the web view that initWebView and load use, and
        // the bridge must exist before load sets its trustedUrl.
        run {
            //标题栏UI
            initView()
            //JS交互
            jsMessage = DhWebViewBridge(this, this)
            //配置webView
            DhWebViewUtil.initWebView(webView, jsMessage!!, this)
            //加载网页
            if (attributes != null) load(attributes!!)
            val activity: Activity = this
            //设置状态栏底色
            SystemUIUtils.setSystemsBarColor(activity, backgroundColor)
            //隐藏底部导航栏
            SystemUIUtils.hideSystemUI(activity)
            //全面屏适配
            setFullPaddings()
            //注册到ActivityManager管理器
            DhWebViewActivityManager.getInstance().setWebViewManager(this)
            // Both keyboard events store the reported height and notify the page with
            // "onKeyBoardHeight"; hiding the keyboard also hides the system UI again.
            SoftKeyBoardListener.setListener(
                activity,
                webViewOri,
                object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                    override fun keyBoardShow(height: Int) {
                        keyBoardHeight = height
                        send("onKeyBoardHeight")
                    }

                    override fun keyBoardHide(height: Int) {
                        keyBoardHeight = height
                        SystemUIUtils.hideSystemUI(this@DhWebActivity)
                        send("onKeyBoardHeight")
                    }
                })
        }
    }

    /**
     * Builds the web view, looks up the layout's controls, starts the spinner, tints the progress
     * bar and binds the navigation buttons.
     */
    private fun initView() {
        try {
            webView = DhWebView(this)
        } catch (e: Exception) {
            LogWebUtils.d("webview open failed,some exception was happened")
            LogWebUtils.d(e.toString())
            // If the WebView cannot be built, destroy() finishes the activity; webView stays null
            // and is not added, and the later calls are null-safe.
            destroy()
        }
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.background?.alpha = 0
        webView?.layoutParams = params
        // The web view is attached only if it was built, and webViewFrame must exist in the layout
        // because of the non-null assertion.
        webView?.let { findViewById<FrameLayout>(R.id.webViewFrame)!!.addView(it) }

        process = findViewById(R.id.progressPb)
        loadingFl = findViewById(R.id.loadingFl)
        loadingIv = findViewById(R.id.loadingIv)
        closeIv = findViewById(R.id.closeIv)
        navigationRl = findViewById(R.id.navigationRl)
        webRootLl = findViewById(R.id.webRootLl)

        backIv = findViewById(R.id.backIv)
        aheadIv = findViewById(R.id.aheadIv)

        // One full turn every 700 ms, repeating until onDestroy; the spinner's frame is hidden until
        // the progress view is shown.
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(
            loadingIv, "rotation",
            0F, 180f, 360F
        )
        animator.duration = 700
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()
        loadingAnimator = animator
        loadingFl?.visibility = View.GONE

        //设置进度条颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            process?.progressTintList =
                ColorStateList.valueOf(
                    SystemUIUtils.getColor(
                        this,
                        backgroundColor
                    )
                )
        }
        // After stepping through history, updateNav swaps the back and forward icons to match the
        // new state.
        backIv?.setOnClickListener { v: View? ->
            webView?.goBack()
            updateNav()
        }
        aheadIv?.setOnClickListener { v: View? ->
            webView?.goForward()
            updateNav()
        }
        findViewById<ImageView>(R.id.refreshIv)!!.setOnClickListener { v: View? ->
            webView?.reload()
        }
        // Both exit buttons only finish the activity, so cleanup happens in onDestroy rather than
        // through destroy().
        findViewById<ImageView>(R.id.outIv)!!.setOnClickListener { v: View? -> finish() }

        closeIv?.setOnClickListener { v: View? -> finish() }
        //初始化导航栏
        attributes?.let {
            // Passes false for showProgress, so the progress bar starts hidden even when the
            // navigation bar is shown.
            showNavigation(false, showNav = it.showNav)
        }
    }

    /**
     * Reapplied on every resume so the bar colour and the hidden system UI hold after the activity
     * returns to the foreground.
     */
    override fun onResume() {
        LogWebUtils.d("DhWebActivity onResume")
        SystemUIUtils.setSystemsBarColor(this, backgroundColor)
        SystemUIUtils.hideSystemUI(this)
        super.onResume()
    }

    /**
     * Unregisters from the activity manager, tells the callback the page is gone, drops the
     * reference and stops the infinite spinner animation.
     */
    override fun onDestroy() {
        LogWebUtils.d("DhWebActivity onDestroy")
        DhWebViewActivityManager.getInstance().onDestroy()
        messageCallback?.OnDestroy()
        messageCallback = null
        loadingAnimator?.cancel()
        super.onDestroy()
    }


    /**
     * Makes the web view opaque using the webView_background colour. Without navigation, the bar
     * and progress are hidden and the close button is shown. With navigation, the close button is
     * made visible only while webProgress is below 100; otherwise its visibility is left as it
     * was.
     */
    private fun showNavigation(showProgress: Boolean, showNav: Boolean) {
        // Reads the colour resource as a string so that Color.parseColor can parse it.
        val bgColor: String = getResources().getString(R.color.webView_background)
        webView?.setBackgroundColor(Color.parseColor(bgColor))
        webView?.background?.alpha = 255
        if (showNav.not()) {
            process?.visibility = View.GONE
            navigationRl?.visibility = View.GONE
            closeIv?.visibility = View.VISIBLE
            navigationRl?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            if (webProgress < 100) {
                closeIv?.visibility = View.VISIBLE
            }
            //显示进度条
            if (showProgress) {
                process?.visibility = View.VISIBLE
            } else {
                process?.visibility = View.GONE
            }
            navigationRl?.visibility = View.VISIBLE
            navigationRl?.setBackgroundColor(SystemUIUtils.getColor(this, backgroundColor))
        }
    }

    /**
     * Replaces the callback taken from the intent, and later events go to the new observer.
     */
    fun setMessageObserver(callback: IWebViewMessage) {
        messageCallback = callback
    }

    /**
     * 设置全面屏适配
     */
    private fun setFullPaddings() {
        // Runs only on API 28 and above; the work is posted so that the decor view is attached and
        // rootWindowInsets is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val decorView = window.decorView
            decorView.post {
                val windowInsets = decorView.rootWindowInsets
                val displayCutout = windowInsets?.displayCutout
                // Copies the cutout's safe insets into rect for setFillPaddings and
                // getWebViewRect.
                if (displayCutout != null) {
                    LogWebUtils.e("DhWebActivity 安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.safeInsetLeft)
                    LogWebUtils.e("DhWebActivity 安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.safeInsetRight)
                    LogWebUtils.e("DhWebActivity 安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.safeInsetTop)
                    LogWebUtils.e("DhWebActivity 安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.safeInsetBottom)
                    rect.left = displayCutout.safeInsetLeft
                    rect.top = displayCutout.safeInsetTop
                    rect.right = displayCutout.safeInsetRight
                    rect.bottom = displayCutout.safeInsetBottom
                }

                //具体区域的判断
                val rects = displayCutout?.boundingRects
                // Without a cutout the list is null, so no padding is applied and rect keeps its
                // earlier values. An empty list means no notch and passes zeros, while one or more
                // areas pass the safe insets.
                if (rects != null) {
                    if (rects.size == 0) {
                        LogWebUtils.e("DhWebActivity 不是刘海屏")
                        setFillPaddings(0, 0, 0, 0)
                    } else {
                        setFillPaddings(
                            displayCutout.safeInsetLeft,
                            displayCutout.safeInsetTop,
                            displayCutout.safeInsetRight,
                            displayCutout.safeInsetBottom
                        )
                        LogWebUtils.e("DhWebActivity 刘海屏数量:" + rects.size)
                        for (rect in rects) {
                            LogWebUtils.e("DhWebActivity 刘海屏区域：$rect")
                        }

                    }
                }

                // Hides the system UI again after the insets are applied.
                SystemUIUtils.hideSystemUI(this)
            }

        }
    }

    /**
     * The horizontal padding comes from rect, which was filled just before in setFullPaddings. In
     * landscape the navigation bar gets the larger side inset on both sides: left 80 and right 0
     * give a padding of 80 left and right. The root view's padding is always reset to zero.
     */
    private fun setFillPaddings(left: Int, top: Int, right: Int, bottom: Int) {
        //获取当前屏幕方向
        val rotation = requestedOrientation
        // Compares the orientation requested in onCreate, not the device's current physical
        // rotation.
        if (rotation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            val max = max(rect.left, rect.right)
            if (max > 0) {
                navigationRl?.setPadding(max, 0, max, 0)
            }
        }
        mRootView?.setPadding(0, 0, 0, 0)
    }

    //加载网页
    fun load(webAttr: DhWebAttributes) {
        LogWebUtils.i("load: " + System.identityHashCode(webAttr.loadUrl))
        LogWebUtils.i("load: " + webAttr.loadUrl)
        jsMessage?.trustedUrl = webAttr.loadUrl
        DhWebViewUtil.loadWebView(webAttr, webView)
        closeIv?.visibility = View.VISIBLE
    }

    /**
     * The interface methods with empty bodies do nothing in this activity.
     */
    override fun create() {
    }

    override fun requestFocus() {
    }

    override fun show(hideNavigationBar: Boolean) {
    }

    /**
     * Passing true clears the disk cache as well as the memory cache before reloading.
     */
    override fun refresh() {
        webView?.clearCache(true)
        webView?.reload()
    }

    override fun show() {
    }

    override fun hide() {
        finish()
    }

    /**
     * Tears down the web view by clearing history and the in-memory cache, blanking the page and
     * destroying it, then finishes. The webView field still points at the destroyed view
     * afterwards.
     */
    override fun destroy() {
        webView?.apply {
            clearHistory()
            clearCache(false)
            loadUrl("about:blank")
            destroy()
        }
        finish()
    }

    override fun load(url: String?) {
    }

    override fun stop() {
        webView?.stopLoading()
    }

    override fun goForward() {
        webView?.goForward()
    }

    /**
     * Routed through onBackPressed so the web-back, canKeyGoBack and history rules all apply.
     */
    override fun goBack() {
        onBackPressed()
    }

    override fun getWebView(): WebView? {
        return webView
    }

    override fun getRootView(): ViewGroup {
        // Relies on onCreate having set mRootView; before that, the cast of null throws.
        return mRootView as ViewGroup
    }


    override fun getIMessage(): IWebViewMessage? {
        return messageCallback
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun getWebProgressView(): View? {
        // Returns the progress bar only when attributes exist and loadProcess is set; otherwise it
        // returns the spinner frame.
        return if (attributes == null || !attributes!!.loadProcess) loadingFl else process
    }

    override fun setWebProgress(progress: Int) {
        // The bar moves only in loadProcess mode, but webProgress is always stored for
        // showNavigation.
        if (attributes != null && attributes!!.loadProcess) {
            process?.progress = progress
        }
        webProgress = progress
    }

    override fun getClose(): ImageView? {
        return closeIv
    }

    override fun getFull(): Boolean {
        return true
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

    override fun setBackAction(webBack: Boolean) {
        this.webBack = webBack
    }

    /**
     * When webView is null, neither check equals false, so both enabled icons are shown and
     * isCanBack becomes true.
     */
    override fun updateNav() {
        if (webView?.canGoForward() == false) {
            aheadIv?.setImageResource(R.drawable.dhweb_unable_forward)//不能前进
        } else {
            aheadIv?.setImageResource(R.drawable.dhweb_forward)//能前进
        }
        if (webView?.canGoBack() == false) {
            isCanBack = false
            backIv?.setImageResource(R.drawable.dhweb_unable_back)//不能后退
        } else {
            isCanBack = true
            backIv?.setImageResource(R.drawable.dhweb_back)//能后退
        }
    }

    /**
     * 物理后退按键
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // The page's own back handler takes priority over every native rule.
        if (webBack) {//调用网页返回事件
            send("setBackAction")
            return
        }
        val attr = attributes
        // If attributes are null or canKeyGoBack is false, the back press is ignored entirely.
        // Otherwise the web view steps back through history when possible, and the activity closes
        // through the default handler when it cannot.
        if (attr != null && attr.canKeyGoBack) {
            if (isCanBack && webView != null && webView!!.canGoBack()) {
                webView!!.goBack()
                return
            }
            super.onBackPressed()
        }
    }

    /**
     * Recomputes the cutout padding and re-hides the system UI after any configuration change,
     * such as a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogWebUtils.d("DhWebActivity onConfigurationChanged:" + newConfig.orientation)
        setFullPaddings()
    }

    /**
     * Stores the colour so that onResume and later tints reuse it, then recolours the navigation
     * bar, the progress tint and the system bars.
     */
    override fun setThemeColor(color: String) {
        backgroundColor = color
        navigationRl?.setBackgroundColor(SystemUIUtils.getColor(this, color))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            process?.progressTintList = ColorStateList.valueOf(
                SystemUIUtils.getColor(
                    this, backgroundColor
                )
            )
        }
        SystemUIUtils.setSystemsBarColor(this, backgroundColor)
    }

    //游戏调用h5
    override fun send(data: String) {
        // For example, send("onKeyBoardHeight") builds {"native_method":"onKeyBoardHeight"} and
        // Base64-encodes it; if encoding returns null, nothing is sent.
        val jsonObject = JSONObject()
        jsonObject.put("native_method", data)
        val base64 = Base64Util.encodeBase64(jsonObject.toString())
        if (base64 != null) {
            jsMessage?.send(base64)
        }
    }

    /**
     * The data is spliced between single quotes into a script call. API 19 and above uses
     * evaluateJavascript and logs the result, while older versions navigate to a javascript: URL.
     */
    override fun onMessage(data: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView?.evaluateJavascript("javascript:DhWebViewBridge.onMessage('$data')") { value ->
                LogWebUtils.d("onReceiveValue：$value")
            }
        } else {
            webView?.loadUrl("javascript:DhWebViewBridge.onMessage('$data')")
        }
    }

    /**
     * Regaining window focus, for example after a dialog, hides the system UI again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            SystemUIUtils.hideSystemUI(this)
        }
    }

    /**
     * Forwards the album selection limit to the web view; nothing happens if the web view was
     * never built.
     */
    override fun updateAlbumMaxCount(count: Int) {
        webView?.updateMaxAlbum(count)
    }

}
