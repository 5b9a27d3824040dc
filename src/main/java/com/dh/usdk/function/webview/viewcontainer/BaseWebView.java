/*
 * Adds a log line to each lifecycle callback it overrides, around the ViewContainer behaviour. On
 * create, start and destroy, the parent's work runs first and then the log line. On stop, the log
 * line is written first.
 */
package com.dh.usdk.function.webview.viewcontainer;

import android.app.Activity;
import android.os.Bundle;

import com.dh.usdk.function.webview.log.LogWebUtils;

/**
 * 主要负责 activity 的生命周期
 */
public class BaseWebView extends ViewContainer {

    public BaseWebView(Activity context, Bundle data) {
        super(context);
        LogWebUtils.i("lifecycle BaseWebView constructor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogWebUtils.i("lifecycle onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogWebUtils.i("lifecycle start ");
    }

    @Override
    public void onStop() {
        // Logged before super so the message comes before the parent's stop work.
        LogWebUtils.i("lifecycle onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogWebUtils.i("lifecycle onDestroy");
    }
}
