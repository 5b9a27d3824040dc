/*
 * Hosts a WebView page whose URL arrives in the launching intent, and exposes this activity to
 * page script so the page can read user info, close the screen, take over the back key, share a
 * link, recolour the system bars, reload or query permissions. Page calls arrive in callAppFn with
 * Base64 data, are dispatched by method name, and are answered through invokeHtmlMethod, which
 * Base64-encodes a string and evaluates a named script function. File chooser requests are held in
 * two callback fields, served by the UAlbum picker, and settled by upload or releaseFileChooser.
 * Fullscreen video swaps the WebView for a video container, and fullscreen(false) repaints the
 * bars from the shared newColorString.
 */
package com.dh.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dh.social.activitydatamanager.WeViewManger;
import com.dh.social.utils.Base64Utl;
import com.dh.social.utils.CommonUtil;
import com.dh.usdk.function.webview.utils.DhWebViewUtil;
import com.dh.social.utils.LogUtil;
import com.dh.social.utils.ResIdUtil;
import com.dh.social.utils.SystemFuncUtils;
import com.dh.social.webView.MyWebView;
import com.dh.social.webView.MyWebViewClient;
import com.dh.usdk.support.ualbum.UAlbum;
import com.dh.usdk.support.ualbum.UAlbumConfig;
import com.dh.usdk.support.ualbum.loader.data.SourceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public class SolroLixSocialActivity extends Activity {
    /**
     * Intent extra key read in onCreate; the launcher must put the page URL here, since target_url
     * is used both for the first load and for every retry from the error page.
     */
    public static final String URL_TAG = "social_url";
    /**
     * The names below are the values page script passes as the first argument of callAppFn; each
     * selects one branch there.
     */
    private static final String BACK_ACTION = "setBackAction";
    private static final String CHANGE_STATUS_BAR = "changeStatusBarColor";
    private static final String GET_USER_INFO = "getUserInfo";
    private static final String JUMP_PAGE = "pageJump";
    private static final String LOCAL_SHARE = "callShare";
    private static final String PAGE_RELOAD = "pageReload";
    private static final String PERMISSION_ALLOW = "getSystemPower";
    /**
     * Both dimensions fill the parent; used when the fullscreen video view is added to the video
     * container.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(-1, -1);
    /**
     * Self reference used inside the anonymous callbacks below and for helper lookups.
     */
    private SolroLixSocialActivity activity;
    private String target_url = null;
    private MyWebView mWebView;
    private View webErrorView = null;
    private WeViewManger weViewManger = null;
    private UAlbum mUAlbum = new UAlbum();
    /**
     * Pending chooser callbacks: the array form comes from onShowFileChooser, the single-Uri form
     * from the older openFileChooser; each holds at most one request and is cleared once answered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> nFilePathCallback;
    /**
     * Non-null only while fullscreen video is shown; showCustomView, hideCustomView and the back
     * key all branch on it.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Colour string applied to both system bars by fullscreen(false); set by the
     * changeStatusBarColor bridge call, and replaced by a default after the first call finds it
     * empty.
     */
    private String newColorString = "";
    /**
     * Set by the setBackAction bridge call; when the type is "ACTION", the back key calls the
     * named script function instead of navigating.
     */
    private String backActionType = "";
    private String backActionMethodName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate");
        activity = this;
        target_url = getIntent().getStringExtra(URL_TAG);
        // Must run before setContentView, because a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (SolroLixSocialhelper.getHelper(this).isScreenPortraitType()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.dh_social_main);
        mWebView = (MyWebView) findViewById(R.id.mainWebView);
        // The error page is inflated into the WebView's own parent, filling it, and starts hidden;
        // the manager and the WebViewClient receive it so they can show it when a load fails.
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        webErrorView = View.inflate(this, R.layout.dh_error_page, null);
        View errorPageLayout = webErrorView.findViewById(R.id.errorPageLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parent.addView(webErrorView, layoutParams);
        webErrorView.setVisibility(View.GONE);
        weViewManger = new WeViewManger(this);
        weViewManger.initWebSettings(mWebView, webErrorView, target_url);
        // A tap on the error page clears the error flag and reloads the original target_url, not
        // whatever page was open when the error happened.
        errorPageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weViewManger.setWebLoadError(false);
                mWebView.loadUrl(target_url);
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.dh_social_ActivityStatusBarColor));
        }
        // On this first call newColorString is empty, so the bars are shown with an empty colour
        // and the default is stored for later calls.
        fullscreen(false);
        // initWebSettings ends by loading the page, so it has to come after the error view and
        // manager are in place.
        initWebSettings();
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("onPause");
        mUAlbum.onPause();
    }

    private void initWebSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is switched on only when the app is built
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Page script reaches callAppFn through this bridge name; only methods marked
        // @JavascriptInterface are callable from script on newer platforms.
        mWebView.addJavascriptInterface(this, "DhWebviewBridge");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // A fixed 100 percent text zoom keeps page text from following the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Cached copies are used even when stale; the network is used only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //不允许file协议的页面访问其他来源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        //可以加载本地图片
        webSettings.setAllowFileAccess(true);
        //开启硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //允许播放插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置WebViewClient
        MyWebViewClient client = new MyWebViewClient(activity, mWebView, webErrorView, weViewManger);
        // The client is handed the error view and manager so it can toggle the error page on
        // failed loads.
        mWebView.setWebViewClient(client);
        // 设置WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            // 旧版WebView选择文件时调用的方法
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                LogUtil.i("openFileChooser...");
                // An earlier request still waiting is answered with null first, so the WebView is
                // not left waiting on a callback that gets overwritten.
                if (nFilePathCallback != null) {
                    nFilePathCallback.onReceiveValue(null);
                }
                nFilePathCallback = filePathCallback;
                openLocalMediaSelector();
            }

            // 网页中用户点击文件选择标签时会回调该方法
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                LogUtil.i("onShowFileChooser...");
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                openLocalMediaSelector();
                // Returning true tells the WebView the app will call filePathCallback itself,
                // later, from upload or releaseFileChooser.
                return true;
            }

            //视频加载时显示的进度视图
            @Override
            public View getVideoLoadingProgressView() {
                LogUtil.i("getVideoLoadingProgressView ...");
                // An empty full-size frame is returned as the loading view, so nothing is drawn
                // while video buffers.
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return frameLayout;
            }

            //视频全屏播放时调用方法
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                LogUtil.i("onShowCustomView ...");
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                LogUtil.i("onHideCustomView ...");
                hideCustomView();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.i("onReceivedTitle:" + title);
                // Titles that are null or empty are ignored, so no error is flagged for them.
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                String temp = title.toLowerCase();
                //正则表达式用于匹配 4xx 5xx 错误码
                Pattern pattern = Pattern.compile("(\\D|^)([54])\\d{2}(?=\\D)");
                // The pattern finds a 4 or 5 followed by two digits, preceded by a non-digit or
                // the start and followed by a non-digit: "404 not found" and "error 502!" match,
                // "4041" does not, and a title ending in "404" does not, because the lookahead
                // needs one more character.
                Matcher matcher = pattern.matcher(temp);
                if (matcher.find()) {
                    weViewManger.setWebLoadError(true);
                    String str = matcher.group(0);
                    LogUtil.i("onReceivedTitle Code:" + str);
                }

                // These keyword checks run regardless of the code match above, so either one alone
                // marks the load as failed.
                if (temp.contains("error") || temp.contains("找不到网页") || temp.contains("网页无法打开")) {
                    weViewManger.setWebLoadError(true);
                }

            }
        });

        mWebView.loadUrl(target_url);
    }

    /**
     * js调用本地
     */
    @JavascriptInterface
    public void callAppFn(String method, String data, String jscallback) {
        // Incoming data is Base64 text; the JSON-parsing branches below work on the decoded
        // string.
        if (!TextUtils.isEmpty(data)) {
            data = Base64Utl.decode(data);
        }
        LogUtil.d("method:" + method + " data:" + data + " jscallback:" + jscallback);
        // User info is read on the bridge thread but delivered on the UI thread, where the
        // WebView's current URL is read for the same-origin check against target_url.
        if (TextUtils.equals(method, GET_USER_INFO)) {
            final String cuser = SolroLixSocialhelper.getHelper(activity).getCurrentUserInfoJson();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //用户信息只交给社区同源的页面
                    if (DhWebViewUtil.isSameOrigin(mWebView.getUrl(), target_url)) {
                        invokeHtmlMethod(jscallback, cuser);
                    }
                }
            });
        } else if (TextUtils.equals(method, JUMP_PAGE)) {
            String code = "";
            try {
                JSONObject j = new JSONObject(data);
                code = j.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.equals(code, "DESTROY")) {
                LogUtil.d("关闭社区webview。。。");
                activity.finish();
            }
        } else if (TextUtils.equals(method, BACK_ACTION)) {
            try {
                JSONObject d = new JSONObject(data);
                backActionType = d.getString("type");
                backActionMethodName = d.getString("actionName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals(method, LOCAL_SHARE)) {
            String shareUrl = "";
            try {
                JSONObject j = new JSONObject(data);
                shareUrl = j.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            localShareStart(shareUrl);
        } else if (TextUtils.equals(method, CHANGE_STATUS_BAR)) {
            try {
                JSONObject j = new JSONObject(data);
                String color = j.getString("color");
                newColorString = color;
                localChangeStatusBarColor(color);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals(method, PAGE_RELOAD)) {
            try {
                JSONObject j = new JSONObject(data);
                String url = j.getString("url");
                localPageReload(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A separate if rather than another else-if; the reply is always {"off":true}, sent
        // Base64-encoded to the given callback.
        if (TextUtils.equals(method, PERMISSION_ALLOW)) {
            try {
                JSONObject j = new JSONObject();
                j.put("off", true);
                invokeHtmlMethod(jscallback, j.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void localShareStart(final String url) {
        LogUtil.i("调用本地分享 ....");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A plain-text ACTION_SEND intent carrying the URL, shown through a chooser with
                // an empty title and request code 101.
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setType("text/plain");
                intent.setAction(Intent.ACTION_SEND);
                activity.startActivityForResult(Intent.createChooser(intent, ""), 101);
            }
        });
    }

    /**
     * 调用js方法
     */
    private void invokeHtmlMethod(final String methodName, String params) {
        LogUtil.i("调用js方法");
        // evaluateJavascript is only available from KitKat, so older systems get no reply at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //不支持Android 4.4以下系统
            return;
        }
        if (mWebView == null) {
            return;
        }
        LogUtil.i("method:" + methodName);
        String str = params;
        LogUtil.d("源串:" + str);
        if (!TextUtils.isEmpty(params)) {
            // Line breaks from the encoder are stripped so the value stays on one line inside the
            // single-quoted script literal; empty params skip encoding, so the back-key call below
            // produces name('').
            str = Base64Utl.encode(params).replaceAll("\r|\n", "").trim();
        }
        final String jsParam = str;
        LogUtil.d("base64后:" + jsParam);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because onDestroy may have nulled the WebView
                // after this runnable was posted.
                if (mWebView != null) {
                    if (methodName != null && jsParam != null) {
                        mWebView.evaluateJavascript("javascript:" + methodName + "('" + jsParam + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                LogUtil.d("Android调用js返回结果:" + value);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 调用本地更改状态栏颜色
     */
    private void localChangeStatusBarColor(String statusBarColor) {
        // Null or empty colours are ignored, leaving the current bar colour in place.
        if (statusBarColor == null || statusBarColor.isEmpty()) {
            return;
        }
        LogUtil.i("调用本地更改状态栏颜色 ....");
        newColorString = statusBarColor;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repainting goes through fullscreen(false), which reads the colour just stored in
                // newColorString.
                fullscreen(false);
            }
        });

    }

    /**
     * 重新调用页面
     */
    private void localPageReload(final String newUrl) {
        LogUtil.d("localPageReload : " + newUrl);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(newUrl);
            }
        });
    }

    private void openLocalMediaSelector() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the picker is open, both bars use the album colour; fullscreen(false) in
                // the result callback restores the page colour.
                SystemFuncUtils.showNavigationBar(activity,R.color.dh_social_album_status);
                SystemFuncUtils.showStatusBar(activity,R.color.dh_social_album_status);
                UAlbumConfig config = new UAlbumConfig(SolroLixSocialhelper.getHelper(null).getSelectedType(), 1000);
                mUAlbum.init(activity, config, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean ok) {
                        // The picker is opened from the init callback, so opening always follows
                        // initialisation.
                        mUAlbum.open(activity, new Function2<List<SourceData>, Boolean, Unit>() {
                            @Override
                            public Unit invoke(List<SourceData> sourceData, Boolean original) {
                                fullscreen(false);
                                // Each pick becomes one Uri: the original path when the original
                                // toggle is on, otherwise the compressed path, falling back to the
                                // original when no compressed file exists.
                                if (sourceData != null && sourceData.size() > 0) {
                                    List<Uri> files = new ArrayList<>();
                                    for (SourceData data : sourceData) {
                                        //当前选择，是否为 原图
                                        if (original) {
                                            files.add(CommonUtil.path2Uri(activity, data.getOriginPath(), true));
                                        } else {
                                            if (TextUtils.isEmpty(data.getCompressPath())) {
                                                files.add(CommonUtil.path2Uri(activity, data.getOriginPath(), true));
                                            } else {
                                                files.add(CommonUtil.path2Uri(activity, data.getCompressPath(), false));
                                            }
                                        }

                                    }
                                    upload(files);
                                } else {
                                    // A null or empty selection answers the pending chooser with
                                    // null, so the page's file input is released and can be used
                                    // again.
                                    releaseFileChooser();
                                }
                                return null;
                            }
                        });
                        return null;
                    }
                });


            }
        });
    }

    /**
     * Copies the picked Uris into an array; below API 21 only the first is passed to the
     * single-Uri callback, so three picks there deliver only results[0].
     */
    private void upload(List<Uri> uris) {
        LogUtil.i("upload ....");
        Uri results[] = new Uri[uris.size()];
        for (int i = 0; i < uris.size(); i++) {
            results[i] = uris.get(i);
        }
        // An empty list on old systems would make results[0] out of range; callers only pass lists
        // with at least one entry.
        if (Build.VERSION.SDK_INT < 21) {
            if (nFilePathCallback != null) {
                nFilePathCallback.onReceiveValue(results[0]);
                nFilePathCallback = null;
            }
        } else {
            LogUtil.d("result==" + Arrays.toString(results));
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        }
    }


    /**
     * Answers whichever chooser callbacks are pending with null and clears them, so the next
     * request starts with none pending.
     */
    private void releaseFileChooser() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            LogUtil.d("callbackUsed1==null");
            mFilePathCallback = null;
        }
        if (nFilePathCallback != null) {
            nFilePathCallback.onReceiveValue(null);
            nFilePathCallback = null;
        }
    }

    /**
     * 显示自定义View
     * 播放视频时,全屏要用到的方法
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // Only one fullscreen view is shown at a time; a second request is dismissed at once
            // through its own callback.
            callback.onCustomViewHidden();
            return;
        }

        fullscreen(true);

        // The video container is found by resource name at runtime through ResIdUtil, not through
        // the generated id constants.
        FrameLayout fl_video = findViewById(ResIdUtil.getId(activity, "fl_video"));
        view.setBackgroundColor(Color.BLACK);
        fl_video.addView(view, COVER_SCREEN_PARAMS);
        fl_video.setVisibility(View.VISIBLE);
        // The WebView is hidden while video plays and made visible again in hideCustomView.
        mWebView.setVisibility(View.GONE);
        customView = view;
        customViewCallback = callback;
    }

    /**
     * 隐藏自定义视图
     * 退出播放视频以后，回到WebView画面
     */
    private void hideCustomView() {
        // Without a shown video there is nothing to undo, which also keeps the stored callback
        // from being called twice.
        if (customView == null) return;

        FrameLayout fl_video = findViewById(ResIdUtil.getId(activity, "fl_video"));
        fl_video.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        fullscreen(false);

        fl_video.removeView(customView);
        customView = null;
        // The WebView is told the view is gone only after it is removed and the field cleared, so
        // a new request is accepted again.
        customViewCallback.onCustomViewHidden();
    }

    /**
     * 全屏(隐藏状态栏和导航栏)
     */
    private void fullscreen(boolean enable) {
        if (enable) {
            SystemFuncUtils.hideStatusBar(this);
            SystemFuncUtils.hideNavigationBar(this);
        } else {
            // Both bars use newColorString; on the very first call it is empty, and the default
            // set below only takes effect from the next call.
            SystemFuncUtils.showNavigationBar(this, newColorString);
            SystemFuncUtils.showStatusBar(this, newColorString);
            if (newColorString.isEmpty()) {
                newColorString = "#FF222222";
            }
        }
    }


    /**
     * A black frame that consumes every touch it receives.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Returning true stops touches from reaching any view beneath it.
            return true;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // History and cache are cleared before destroy; the field is then nulled so runnables
            // posted later skip the WebView.
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
        mUAlbum.onDestroy();
        // The helper's close listener is notified each time this screen is destroyed.
        SolroLixSocialhelper.getHelper(activity).CloseListenerCallBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled in this order: a script-registered action, an open fullscreen
        // video, WebView history, and finally closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (TextUtils.equals(backActionType, "ACTION")) {
                LogUtil.i("js调用返回键action:" + backActionType + " method:" + backActionMethodName);
                invokeHtmlMethod(backActionMethodName, "");
                return true;
            } else if (customView != null) {
                hideCustomView();
                return true;
            } else if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                // After finish the event still falls through to the superclass handler below.
                activity.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
