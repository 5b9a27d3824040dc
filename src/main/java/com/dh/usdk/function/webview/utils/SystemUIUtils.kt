package com.dh.usdk.function.webview.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.dh.usdk.function.webview.log.LogWebUtils
import com.dhu.function.webview.R

/**
 * System bars and colours of the screen a web view is shown on.
 */
object SystemUIUtils {

    /**
     * Hides the status and navigation bars; a swipe from the edge shows them for a moment.
     */
    fun hideSystemUI(activity: Activity) {
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Colours the status and navigation bars with a colour string such as "#RRGGBB".
     */
    fun setSystemsBarColor(activity: Activity, color: String) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = getColor(activity, color)
        window.navigationBarColor = getColor(activity, color)
    }

    /**
     * The colour a string such as "#RRGGBB" or "#AARRGGBB" names; "" or a string that names no
     * colour gives the navigation bar's default colour (webView_navBar).
     */
    fun getColor(context: Context, color: String): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            LogWebUtils.d("not a colour: \"$color\"")
            Color.parseColor(context.resources.getString(R.color.webView_navBar))
        }
    }

    /**
     * The screen's full height in pixels, system bars included.
     */
    fun getScreenPxHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }
}
