/*
 * Shows or hides an activity's status and navigation bars and sets their colours. Showing clears
 * the fullscreen or hide-navigation flags and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the
 * bar colour setters need before they take effect. Hiding adds the matching flags together with
 * immersive sticky. System UI flags are changed by read-modify-write on the decor view, so bits
 * set by other calls are kept. Colour strings that are empty or unparsable fall back to the
 * default status bar colour resource.
 */
package com.dh.social.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dh.social.R;

/**
 * 状态栏、导航栏的显示、隐藏与颜色
 */
public class SystemFuncUtils {

    /**
     * 显示状态栏
     * @param color 颜色字符串，"" 或无法解析时用默认颜色
     */
    public static void showStatusBar(Activity activity, String color) {
        showStatusBarColor(activity, parseColor(activity, color));
    }

    /**
     * 显示状态栏
     * @param colorResId 颜色资源 id
     */
    public static void showStatusBar(Activity activity, int colorResId) {
        // getColor(int) resolves without a theme; an unknown id throws
        // Resources.NotFoundException.
        showStatusBarColor(activity, activity.getResources().getColor(colorResId));
    }

    /**
     * 显示导航栏
     * @param color 颜色字符串，"" 或无法解析时用默认颜色
     */
    public static void showNavigationBar(Activity activity, String color) {
        showNavigationBarColor(activity, parseColor(activity, color));
    }

    /**
     * 显示导航栏
     * @param colorResId 颜色资源 id
     */
    public static void showNavigationBar(Activity activity, int colorResId) {
        showNavigationBarColor(activity, activity.getResources().getColor(colorResId));
    }

    public static void hideStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addSystemUiFlags(window, View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideNavigationBar(Activity activity) {
        addSystemUiFlags(activity.getWindow(), View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static void showStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        clearSystemUiFlags(window, View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    private static void showNavigationBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        clearSystemUiFlags(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    private static void addSystemUiFlags(Window window, int flags) {
        View decorView = window.getDecorView();
        // OR keeps the other bits, so a hidden navigation bar stays hidden when the status bar is
        // hidden afterwards.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
    }

    private static void clearSystemUiFlags(Window window, int flags) {
        View decorView = window.getDecorView();
        // AND with the complement clears only the given bits: clearing FULLSCREEN leaves
        // HIDE_NAVIGATION and IMMERSIVE_STICKY as they were.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
    }

    private static int parseColor(Activity activity, String color) {
        // Null and empty strings skip parsing. Color.parseColor accepts #RRGGBB, #AARRGGBB and a
        // few colour names and throws otherwise, so "#12345" is logged and falls back to the
        // default colour.
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                LogUtil.i("bad colour: " + color);
            }
        }
        return activity.getResources().getColor(R.color.dh_social_ActivityStatusBarColor);
    }
}
