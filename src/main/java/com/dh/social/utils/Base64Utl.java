/*
 * Gives the community module static encode and decode calls that pass straight to Base64Util.
 */
package com.dh.social.utils;

import com.dh.usdk.function.webview.utils.Base64Util;

/**
 * 社区模块的 Base64 名字，转交给 Base64Util（UTF-8 文本）
 */
public class Base64Utl {

    public static String encode(String text) {
        return Base64Util.INSTANCE.encodeBase64(text);
    }

    public static String decode(String text) {
        return Base64Util.INSTANCE.decodeBase64(text);
    }
}
