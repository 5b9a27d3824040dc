package com.dh.usdk.function.webview.utils

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.dh.usdk.function.webview.constants.WebConstants

/**
 * Watches the visible frame of an activity's window and tells when the soft keyboard shows (with
 * the height it covers) and hides (with 0). Layouts made while the screen is not yet in the
 * requested orientation (1 portrait, 0 landscape) are skipped, so a rotation is not taken for the
 * keyboard.
 */
class SoftKeyBoardListener private constructor(
    activity: Activity,
    private val orientation: Int,
    private val listener: OnSoftKeyBoardChangeListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        /**
         * A covered height up to this is a navigation bar, not a keyboard.
         */
        private const val MIN_KEYBOARD_HEIGHT = 300

        @JvmStatic
        fun setListener(activity: Activity, orientation: Int, listener: OnSoftKeyBoardChangeListener) {
            SoftKeyBoardListener(activity, orientation, listener)
        }
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    private val rootView: View = activity.window.decorView

    /** The keyboard height last reported; 0 while it is hidden. */
    private var keyBoardHeight = 0

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val wanted = if (orientation == WebConstants.ORIENTATION_PORTRAIT) {
            Configuration.ORIENTATION_PORTRAIT
        } else {
            Configuration.ORIENTATION_LANDSCAPE
        }
        if (rootView.resources.configuration.orientation != wanted) {
            return
        }
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val covered = rootView.height - rect.bottom
        if (covered > MIN_KEYBOARD_HEIGHT) {
            if (covered != keyBoardHeight) {
                keyBoardHeight = covered
                listener.keyBoardShow(covered)
            }
        } else if (keyBoardHeight != 0) {
            keyBoardHeight = 0
            listener.keyBoardHide(0)
        }
    }
}
