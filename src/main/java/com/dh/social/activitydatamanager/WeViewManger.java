/*
 * Holds the community page's WebView, error view and URL once initWebSettings is called, and shows
 * or hides that error view on request. Until initWebSettings runs, setWebLoadError does nothing
 * because the error view is still null.
 */
package com.dh.social.activitydatamanager;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * 保存社区页面的 webview 与错误页，控制错误页的显示
 */
public class WeViewManger {
    private Activity mActivity;
    private WebView mWebView;
    private View mErrorView;
    private String mUrl;

    public WeViewManger(Activity activity) {
        mActivity = activity;
    }

    public void initWebSettings(WebView webView, View errorView, String url) {
        mWebView = webView;
        mErrorView = errorView;
        mUrl = url;
    }

    /**
     * true 时错误页盖在页面上显示，false 时隐藏
     */
    public void setWebLoadError(boolean isError) {
        if (mErrorView != null) {
            mErrorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        }
    }
}
