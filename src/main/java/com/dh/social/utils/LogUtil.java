/*
 * Passes the community module's log calls and debug check straight to LogWebUtils.
 */
package com.dh.social.utils;

import com.dh.usdk.function.webview.log.LogWebUtils;

/**
 * 社区模块的日志名，转交给 LogWebUtils
 */
public class LogUtil {

    public static void d(String msg) {
        LogWebUtils.d(msg);
    }

    public static void i(String msg) {
        LogWebUtils.i(msg);
    }

    public static boolean isDebug() {
        return LogWebUtils.INSTANCE.isDebug();
    }
}
