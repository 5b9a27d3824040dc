/*
 * Registers a keyboard show and hide listener on the activity. It picks the orientation from the
 * community helper's portrait setting and passes it to SoftKeyBoardListener, which skips layouts
 * made in the other orientation.
 */
package com.dh.social.utils;

import android.app.Activity;

import com.dh.social.SolroLixSocialhelper;
import com.dh.usdk.function.webview.constants.WebConstants;
import com.dh.usdk.function.webview.utils.SoftKeyBoardListener;

/**
 * 软键盘显示/隐藏监听，转交给 SoftKeyBoardListener
 */
public class SoftKeyBoardLinstnerUtil {
    /**
     * 方向取社区页面设定的横竖屏
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        int orientation = SolroLixSocialhelper.getHelper(activity).isScreenPortraitType()
                ? WebConstants.ORIENTATION_PORTRAIT : WebConstants.ORIENTATION_LANDSCAPE;
        SoftKeyBoardListener.setListener(activity, orientation, listener);
    }

    /**
     * Lets community code implement the listener under its own name; any implementation is
     * accepted where SoftKeyBoardListener's interface is expected.
     */
    public interface OnSoftKeyBoardChangeListener extends SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    }
}
