/*
 * Handles the community page's load errors and link clicks. Main-frame errors, whether network or
 * HTTP, make WeViewManger show its error view. HTTP errors of subresources are ignored. http and
 * https links load in the same WebView, and any other scheme goes to the system as an ACTION_VIEW
 * intent.
 */
package com.dh.social.webView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.social.activitydatamanager.WeViewManger;
import com.dh.social.utils.LogUtil;

/**
 * 社区页面的 WebViewClient：主页面加载失败时显示错误页，http(s) 链接在页面内打开，其他协议交给系统
 */
public class MyWebViewClient extends WebViewClient {
    private Activity mActivity;
    private WebView mWebView;
    private View mErrorView;
    private WeViewManger mWeViewManger;

    public MyWebViewClient(Activity activity, WebView webView, View errorView, WeViewManger weViewManger) {
        mActivity = activity;
        mWebView = webView;
        mErrorView = errorView;
        mWeViewManger = weViewManger;
    }

    /**
     * 只有主页面的错误会到这里：新版本的 onReceivedError(view, request, error) 只把主页面的错误转给它
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.i("onReceivedError:" + errorCode + " " + description + " " + failingUrl);
        mWeViewManger.setWebLoadError(true);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Without this check a failing image or script, e.g. a 404 on one icon, would cover the
        // whole page with the error view.
        if (request.isForMainFrame()) {
            LogUtil.i("onReceivedHttpError:" + errorResponse.getStatusCode() + " " + request.getUrl());
            mWeViewManger.setWebLoadError(true);
        }
    }

    /**
     * 新版本的 shouldOverrideUrlLoading(view, request) 也转到这里
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Every path returns true, so the WebView never navigates by itself; http(s) is reloaded
        // through loadUrl to stay in this view.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            view.loadUrl(url);
            return true;
        }
        try {
            // For example, a tel: or mailto: link opens the matching app; with no such app
            // installed the exception is logged and the click does nothing.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LogUtil.i("no app for " + url);
        }
        return true;
    }
}
