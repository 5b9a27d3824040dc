/*
 * A WebView subclass that adds only the two constructors layout inflation calls, so the community
 * layout can name it in XML.
 */
package com.dh.social.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 社区页面布局中使用的 WebView
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
