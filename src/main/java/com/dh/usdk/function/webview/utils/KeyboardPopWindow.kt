/*
 * Measures the soft keyboard's height by showing a zero-width, full-height popup that the input
 * method resizes, and reports the covered height to windowStateListener. show() registers
 * application lifecycle callbacks and a global layout listener on the popup's view, and close()
 * removes both and dismisses the popup. Each layout pass, and each resume of the owning activity,
 * compares the visible frame's bottom with the screen height read at construction.
 */
package com.dh.usdk.function.webview.utils

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager.LayoutParams
import android.widget.PopupWindow
import com.dh.usdk.function.webview.log.LogWebUtils

class KeyboardPopWindow(private val activity: Activity, var orientation: Int) : PopupWindow(activity),
    ViewTreeObserver.OnGlobalLayoutListener, Application.ActivityLifecycleCallbacks {

    /**
     * Receives the keyboard height in pixels, or 0 when the keyboard is judged hidden. It fires on
     * every layout pass, so the same value can repeat.
     */
    var windowStateListener: ((Int) -> Unit)? = null

    private var keyboardView: View? = null

    private var maxHeight: Int = 0

    init {
        keyboardView = View(activity)
        contentView = keyboardView
        // ADJUST_RESIZE lets the input method shrink this window's visible frame, and that
        // shrinking is what onGlobalLayout measures.
        softInputMode = LayoutParams.SOFT_INPUT_ADJUST_RESIZE or LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        // Zero width keeps the popup from covering the activity's content, while its height still
        // spans the screen.
        width = 0
        height = LayoutParams.MATCH_PARENT
        keyboardView?.systemUiVisibility = 8
        // Read only once, so each later offset is measured against this height.
        maxHeight = SystemUIUtils.getScreenPxHeight(activity.applicationContext)
    }

    private fun addOnGlobalLayoutListener(
        observer: ViewTreeObserver,
        listener: ViewTreeObserver.OnGlobalLayoutListener
    ) {
        observer.addOnGlobalLayoutListener(listener)
    }

    private fun removeOnGlobalLayoutListener(
        observer: ViewTreeObserver,
        listener: ViewTreeObserver.OnGlobalLayoutListener
    ) {
        observer.removeOnGlobalLayoutListener(listener)
    }

    fun show() {
        // Prevents a second show() from registering the callbacks and listener twice.
        if (isShowing) {
            return
        }
        // Registered for the whole application while shown; close() unregisters it.
        activity.application.registerActivityLifecycleCallbacks(this)
        setBackgroundDrawable(ColorDrawable(Color.BLACK))
        showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, 0, 0)
        update()
        val viewTreeObserver = keyboardView!!.viewTreeObserver
        addOnGlobalLayoutListener(viewTreeObserver, this)
    }

    fun close() {
        activity.application.unregisterActivityLifecycleCallbacks(this)
        keyboardView?.viewTreeObserver?.let {
            removeOnGlobalLayoutListener(it, this)
        }
        dismiss()
    }

    override fun onGlobalLayout() {
        // Skips measuring while orientation and the current configuration disagree, so a frame
        // from an unfinished rotation is not reported.
        if ((activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_PORTRAIT)
            || (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        ) {
            //竖屏转横屏失败不进行高度计算
            return
        }
        LogWebUtils.i("onGlobalLayout "+maxHeight)
        val rect = Rect()
        keyboardView!!.getWindowVisibleDisplayFrame(rect)
        // For example, a screen height of 2400 with a frame bottom of 1500 gives 900, which is
        // reported. An offset of 100, such as from a navigation bar, stays at or below 300 and
        // reports 0.
        val offset = maxHeight - rect.bottom
        LogWebUtils.i("onGlobalLayout $rect $offset")
        if (offset > 300) {
            windowStateListener?.invoke(offset)
        } else {
            windowStateListener?.invoke(0)
        }
    }

    fun onResume() {
        // Re-measures right away, so the listener gets a fresh value without waiting for a layout
        // pass.
        onGlobalLayout()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {
        // Callbacks arrive for every activity in the application, so only the popup's own activity
        // triggers a re-measure.
        if (this.activity == activity) {
            onResume()
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
