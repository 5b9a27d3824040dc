/*
 * Hosts a full-screen popup holding a WebView, shared through one static instance, and links the
 * page's JavaScript to native actions. getInstance builds the manager, setTargetUrl supplies the
 * address, initViews configures the WebView and loads whatever targetUrl holds at that moment, and
 * showPopWindow forces orientation, colours the bars and shows the popup. Pages call callAppFn
 * with base64 JSON, and replies travel back through invokeHtmlMethod on the UI thread. File
 * inputs, fullscreen video and the back key are routed through the album picker, the fl_video
 * container and setBackAction. dismiss restores orientation and then calls onDestroy, which clears
 * the static instance.
 */
package com.dh.social.activitydatamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dh.social.SolroLixSocialhelper;
import com.dh.social.R;
import com.dh.social.utils.Base64Utl;
import com.dh.social.utils.CommonUtil;
import com.dh.usdk.function.webview.utils.DhWebViewUtil;
import com.dh.social.utils.LogUtil;
import com.dh.social.utils.ResIdUtil;
import com.dh.social.utils.SoftKeyBoardLinstnerUtil;
import com.dh.social.utils.SystemFuncUtils;
import com.dh.social.view.BackgroundPop;
import com.dh.social.view.MyPopupWindow;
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

/**
 * State such as the pending file callbacks, the back action and the status bar colour lives in
 * fields of the single instance, so every page loaded into the WebView shares it.
 */
public class PopWindowManager {
	/**
	 * One static params object is reused each time a video view is added, stretching it over the
	 * whole fl_video container.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Only Web is ever assigned (in the constructor), and setBackAction acts only when the type is
	 * Web.
	 */
	enum FrameType {
		Web, Grid, Original
	};

	private View mView;
	private WeViewManger weViewManger;
	private MyPopupWindow mPopWindow;
	private Activity mActivity;
	private MyWebView mWebView;
	private FrameType frameType;
	/**
	 * Cleared by onDestroy, so the next getInstance call builds a fresh manager.
	 */
	private static PopWindowManager windowManager = null;
	/**
	 * Saved by showPopWindow before it forces an orientation and restored by dismiss.
	 */
	private int orientation = 0;
	/**
	 * At most one chooser request is pending per callback type; each is answered once and then set
	 * to null.
	 */
	private ValueCallback<Uri[]> mFilePathCallback; // >= 21
	private ValueCallback<Uri> nFilePathCallback; // <21
	private UAlbum mUAlbum = new UAlbum();   //相册控件

	// =================== 以下是API ============================

	private static final String GET_USER_INFO = "getUserInfo"; // 获取用户信息
	private static final String BACK_ACTION = "setBackAction"; // 返回键事件传递
	private static final String PERMISSION_ALLOW = "getSystemPower"; // 获取系统字体开关
	private static final String LOCAL_SHARE = "callShare"; // 分享
	private static final String CHANGE_STATUS_BAR = "changeStatusBarColor"; // 改变状态栏颜色
	private static final String PAGE_RELOAD = "pageReload"; // 页面重新跳转
	private static final String JUMP_PAGE = "pageJump"; // 页面自动跳转

	/**
	 * Empty until a colour is set; the first fullscreen(false) call replaces an empty value with
	 * "#FF222222", so it stays non-empty afterwards.
	 */
	private String newColorString = ""; //最新的状态栏背景色
	private View customView; //H5播放视频需要的View
	private View webErrorView = null;
	private String targetUrl = null;
	/**
	 * Set by the page through setBackAction; the value "ACTION" makes the back key call
	 * backActionMethodName in the page.
	 */
	private String backActionType = ""; // web返回键事件传递的类型
	private String backActionMethodName = ""; //web返回键事件运行的js方法名
	private WebChromeClient.CustomViewCallback customViewCallback;

	// ========================================================

	public static PopWindowManager getInstance(Activity act) {
		// Lazy creation: once an instance exists the act argument is ignored, so the manager stays
		// bound to the first activity until onDestroy resets the static field.
		if (windowManager == null) {
			windowManager = new PopWindowManager(act);
		}
		return windowManager;
	}

	private PopWindowManager(Activity mAct) {
		mActivity = mAct;
		frameType = FrameType.Web;
		// The layout is inflated once here; initWeb and the video methods later look up the
		// WebView and fl_video inside it.
		mView = LayoutInflater.from(mActivity).inflate(ResIdUtil.getLayoutId(mActivity, "dh_social_main"), null);

		// 初始化popwindow
		if (mPopWindow == null) {
			mPopWindow = new MyPopupWindow(mActivity);
			weViewManger = new WeViewManger(mActivity);
			// Popup dismissal is routed to setBackAction, which decides whether to leave video,
			// notify the page, go back in history or close.
			mPopWindow.setDismissListener(new MyPopupWindow.DismissCallback() {
				@Override
				public void dismissBack() {
					setBackAction();
				}
			});
			initSoftKeyBoardListener();
		}

	}

	// 显示popwindow
	public void showPopWindow() {
		// Read before the forced orientation below overwrites it, so dismiss can put back the
		// caller's setting.
		orientation = mActivity.getRequestedOrientation(); //获取当前竖屏锁屏状态
		if (SolroLixSocialhelper.getHelper(mActivity).isScreenPortraitType()) {
			//强制竖屏
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
            //强制横屏
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


		BackgroundPop.getInstance(mActivity).showPop(); //隐藏statusBar

		mPopWindow.setFocusable(true);
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setClippingEnabled(true); //自动匹配虚拟按键

		// Shows the status and navigation bars, painted with newColorString or the default dark
		// colour.
		fullscreen(false); //设置状态栏颜色

		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE)); //解决显示时弹出软键盘时causing the content view to be resized
		mPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		//设置动画
		mPopWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		// Content and size are set before showPop, because showAtLocation anchors on this content
		// view.
		mPopWindow.setContentView(mView);    //设置布局内容
		mPopWindow.getContentView().setFocusable(true); //设置布局获取焦点
		mPopWindow.getContentView().setFocusableInTouchMode(true);

		mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// Centres the popup with zero offsets.
		showPop(); //设置popwindow显示的位置

		mPopWindow.update();
	}

	public void initViews() {
		//初始化webview
		initWeb();
	}

	/**
	 * 初始化webview client，默认是不带有错误界面的
	 */
	private void initWeb() {
		// Inserts the error page as a hidden sibling of the WebView; clicking it clears the error
		// flag and reloads targetUrl.
		mWebView = mView.findViewById(R.id.mainWebView);
		ViewGroup webViewParent = (ViewGroup) mWebView.getParent();
		// 加载webview布局
		webErrorView = View.inflate(mActivity, R.layout.dh_error_page, null);
		View errorPage = webErrorView.findViewById(R.id.errorPageLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		webViewParent.addView(webErrorView, params);
		webErrorView.setVisibility(View.GONE);

		errorPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				weViewManger.setWebLoadError(false);
				mWebView.loadUrl(targetUrl);
			}
		});
		// weViewManger receives the error view and target URL so it can switch between page and
		// error view.
		weViewManger.initWebSettings(mWebView, webErrorView, targetUrl);


		initWebSettings(); //初始socialWeb设置

		//相册开启初始化
		UAlbumConfig config = new UAlbumConfig(
				SolroLixSocialhelper.getHelper(null).getSelectedType(), 1000);
		mUAlbum.init(mActivity,config,new Function1<Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean aBoolean) {
				//暂时先不用做处理
				return null;
			}
		});
	}

	private void initWebSettings() {
		if (Build.VERSION.SDK_INT >= 19) { // 设置debug调试webView
			// Remote contents debugging is turned on only when the app's FLAG_DEBUGGABLE bit is
			// set.
			WebView.setWebContentsDebuggingEnabled((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		//直接初始化javascript backAction callAppFunction 等方法
		mWebView.addJavascriptInterface(this, "DhWebviewBridge");

		WebSettings webSetting = mWebView.getSettings(); //新加入web设置项


		webSetting.setJavaScriptEnabled(true); // 支持js交互
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true); // 支持js弹窗
		webSetting.setDefaultTextEncodingName("utf-8");
		webSetting.setTextZoom(100); // 恢复默认字体
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH); //解决部分图片不显示的问题
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSetting.setSupportZoom(true);

		webSetting.setUseWideViewPort(true); //设置web页面的宽度大小
		webSetting.setLoadWithOverviewMode(true); //缩放屏幕到适合设备的尺寸

		//加快js处理速度
		webSetting.setDomStorageEnabled(true);
		// The LOAD_DEFAULT set further down replaces this, so the effective cache mode is
		// LOAD_DEFAULT.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存

		if (Build.VERSION.SDK_INT >= 19) { //手动开启硬件加速
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// File access stays on, but pages loaded from file URLs may not read other files or other
		// origins.
		webSetting.setAllowUniversalAccessFromFileURLs(false);
		webSetting.setAllowFileAccessFromFileURLs(false);
		webSetting.setAllowFileAccess(true);

		webSetting.setPluginState(WebSettings.PluginState.ON) ; //支持Plugin的使用（比如flash）
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		//自定义webclient
		MyWebViewClient webViewClient = new MyWebViewClient(mActivity, mWebView,webErrorView, weViewManger);
		mWebView.setWebViewClient(webViewClient);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) { // android 5.0以下版本
				LogUtil.i("openFileChooser...");

				// An older pending request is answered with null before being replaced, so the
				// WebView is not left waiting on it.
				if(nFilePathCallback!=null){
					nFilePathCallback.onReceiveValue(null);
				}
				nFilePathCallback = filePathCallback;
				openLocalMediaSelector();
			}

			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) { // android 5.0及以上版本
				LogUtil.i("onShowFileChooser...");
				if(mFilePathCallback!=null){
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				openLocalMediaSelector();
				// Returning true tells the WebView the app owns the callback and will answer it
				// later.
				return true;
			}

			// An empty full-size frame is shown while a video is loading.
			public View getVideoLoadingProgressView() {
				LogUtil.i("getVideoLoadingProgressView ...");
				FrameLayout frameLayout = new FrameLayout(mActivity);
				frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			public void onShowCustomView(View view, CustomViewCallback callback) {
				LogUtil.i("onShowCustomView ...");
				showCustomView(view, callback);
			}

			public void onHideCustomView() {
				LogUtil.i("onHideCustomView ...");
				hideCustomView();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(TextUtils.isEmpty(title)){
					return;
				}

				// The title is lowercased and scanned for a 4xx or 5xx code that has a non-digit
				// or the start before it and a non-digit after it. "404 not found" matches "404";
				// "page 4040" does not, because a digit follows; a title ending in "500" with
				// nothing after does not match either.
				title = title.toLowerCase();
				//使用正则解析提取状态码
				String pattern = "(\\D|^)([54])\\d{2}(?=\\D)";
				Pattern r = Pattern.compile(pattern);
				Matcher m = r.matcher(title);

				if(m.find()){
					weViewManger.setWebLoadError(true);
					LogUtil.i("onReceivedTitle Code:" + m.group(0));
				}

				//处理网页内容的防止错误显示
				if(title.contains("error") || title.contains("找不到网页") || title.contains("网页无法打开")){
					weViewManger.setWebLoadError(true);
				}

			}

		});

		// Loads the target page; it has to be set through setTargetUrl before initViews.
		mWebView.loadUrl(targetUrl); //加载投稿界面
	}

	/**
	 * js 调用 app 方法的入口（DhWebviewBridge.callAppFn）
	 * data 为 base64 编码后的 json 参数，结果以 base64 编码后传给 js 回调方法
	 * @param method   	方法名
	 * @param data      	base64 编码的参数
	 * @param jsFnCallBack  js回调函数的名字
	 */
	@JavascriptInterface
	public void callAppFn(final String method, final String data, final String jsFnCallBack) {
		// Runs on the WebView's JavaScript bridge thread, so UI work is posted with runOnUiThread.
		// Despite its name, encodeData holds the decoded JSON. getUserInfo, pageJump and
		// setBackAction return early, share, status bar and reload are exclusive, and
		// getSystemPower is checked on its own.
		String encodeData = data; //base64 编码的data
		if(!TextUtils.isEmpty(encodeData)){
			encodeData = Base64Utl.decode(encodeData);
		}
		LogUtil.d("method:" + method + " data:" + encodeData + " jscallback:" + jsFnCallBack);

		if (TextUtils.equals(method, GET_USER_INFO)) { //获取用户信息
			final String userInfo = SolroLixSocialhelper.getHelper(mActivity).getCurrentUserInfoJson();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// getUrl runs on the UI thread, and user info is sent only when
					// DhWebViewUtil.isSameOrigin accepts the current URL against targetUrl.
					if (DhWebViewUtil.isSameOrigin(mWebView.getUrl(), targetUrl)) { //用户信息只交给社区同源的页面
						invokeHtmlMethod(jsFnCallBack, userInfo);
					}
				}
			});
			return;
		}

		if (TextUtils.equals(method, 	JUMP_PAGE)) {
			String code = "";
			try {
				JSONObject dataObj = new JSONObject(encodeData);
				// Missing or malformed JSON leaves code empty; only the exact value "DESTROY"
				// closes the popup.
				code =  dataObj.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(TextUtils.equals(code,"DESTROY")){
				LogUtil.i("关闭社区webview。。。");
				dismiss();
			}
			return;
		}
		if (TextUtils.equals(method, BACK_ACTION)) {
			//设置返回键事件触发的内容
			try {
				JSONObject dataObj = new JSONObject(encodeData);
				// type 为返回键类型，"ACTION" 时执行 actionName 对应的 js 方法
				backActionType = dataObj.getString("type");
				backActionMethodName = dataObj.getString("actionName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		if (TextUtils.equals(method, LOCAL_SHARE)) { //调用本地分享
			String shareUrl = "";
			try{
				JSONObject dataObj = new JSONObject(encodeData);
				shareUrl = dataObj.getString("url");
			}catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing fails, the share sheet still opens, with empty text.
			localShareStart(shareUrl);
		}else if(TextUtils.equals(method,CHANGE_STATUS_BAR)){ //更换状态栏颜色
			String changeColor ="";
			try{
				JSONObject dataObj = new JSONObject(encodeData);
				changeColor = dataObj.getString("color");
			}catch (JSONException e){
				e.printStackTrace();
			}
			// An empty colour from a failed parse is ignored by localChangeStatusBarColor.
			localChangeStatusBarColor(changeColor);
		}else if(TextUtils.equals(method,PAGE_RELOAD)){ //重新跳转页面
			try{
				JSONObject dataObj = new JSONObject(encodeData);
				String newUrl = dataObj.getString("url");
				// Navigation happens only when "url" parsed successfully.
				localPageReload(newUrl);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}

		// Always replies {"off":true}, whatever data was sent.
		if (TextUtils.equals(method, PERMISSION_ALLOW)) { //获取开关设置
			JSONObject jsonObject = new JSONObject();  //设置初始属性返回值
			try {
				//off 为状态参数 true则字体增大
				jsonObject.put("off", true);
				invokeHtmlMethod(jsFnCallBack, jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调用js方法
	 * @param method
	 * @param resultData
	 */
	private void invokeHtmlMethod(String method, String resultData) {
		// Base64-encodes the result and evaluates "javascript:name('b64')" on the UI thread. It
		// does nothing below API 19, where evaluateJavascript does not exist. An empty result is
		// passed as is, so setBackAction's call becomes name('').
		LogUtil.i("调用js方法");

		final String methodName = method;
		String base64Str = resultData; //调用js的参数是base64加密
		//javascript的语法调用js文件要添加这段语句
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		if (mWebView == null) {
			return;
		}
		LogUtil.i("method:" + methodName);
		LogUtil.d("源串:" + resultData);
		if(!TextUtils.isEmpty(base64Str)){
			base64Str= Base64Utl.encode(resultData);//这里js要求的是带有base64加密的字符串
			// A line break inside the encoded text would end the JavaScript string literal, so all
			// CR and LF characters are removed.
			base64Str =base64Str.replaceAll("\r|\n", "").trim(); //部分机型自动加入换行符，引起错误
		}
		LogUtil.d("base64后:" + base64Str);
		final String jsParam = base64Str;
		mActivity.runOnUiThread(new Runnable() { // 必须在UI线程中
			@Override
			public void run() {
				if(mWebView!=null){
					// A null callback name, which happens when the page sent none, skips the call.
					if (methodName != null && jsParam != null) {
						mWebView.evaluateJavascript("javascript:"+methodName+"('" + jsParam + "')", new ValueCallback<String>() {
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
	 * 调用本地分享
	 * @param url
	 */
	private void localShareStart(final String url) {
		LogUtil.i("调用本地分享 ....");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent shareIntent = new Intent();
				shareIntent.putExtra(Intent.EXTRA_TEXT, url);
				shareIntent.setType("text/plain");
				shareIntent.setAction(Intent.ACTION_SEND);
				// Opens a system chooser with an empty title for a plain-text ACTION_SEND carrying
				// the URL.
				mActivity.startActivityForResult(Intent.createChooser(shareIntent,""), 101);
			}
		});
	}

	/**
	 * 调用本地更改状态栏颜色
	 * @param colorString
	 */
	private void localChangeStatusBarColor(final String colorString){
		if(colorString ==null || colorString.isEmpty()){
			return;
		}
		LogUtil.i("调用本地更改状态栏颜色 ....");
		// Stored before posting so fullscreen(false) reads it, and kept for later calls that show
		// the bars.
		newColorString =colorString;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//刷新状态栏
				fullscreen(false);
			}
		});
	}

	/**
	 * 调用本地进行web重新加载
	 * @param newUrl
	 */
	private void localPageReload(final String newUrl){
		LogUtil.d("localPageReload : " + newUrl);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// WebView calls must run on the UI thread, while this method is reached from the
				// bridge thread.
				mWebView.loadUrl(newUrl);
			}
		});
	}

	/**
	 * 开启本地相册添加控件
	 */
	private void openLocalMediaSelector() {
		// Recolours the background popup while the picker is open.
		BackgroundPop.getInstance(mActivity).setBackgroundPopColor(mActivity.getResources().getColor(R.color.dh_social_album_status));
		mUAlbum.open(mActivity, new Function2<List<? extends SourceData>, Boolean, Unit>() {
			@Override
			public Unit invoke(List<? extends SourceData> sourceDataList, Boolean aBoolean) {
				if (null != sourceDataList && sourceDataList.size() > 0) {
					List<Uri> uriList = new ArrayList<>();
					for (SourceData sourceData : sourceDataList) {
						// The original path is used when the flag is true or no compressed path
						// exists; otherwise the compressed path is used.
						if (aBoolean || TextUtils.isEmpty(sourceData.getCompressPath())) { //原图
							uriList.add(CommonUtil.path2Uri(mActivity, sourceData.getOriginPath(), true));
						} else { //压缩图
							uriList.add(CommonUtil.path2Uri(mActivity, sourceData.getCompressPath(), false));
						}
					}
					upload(uriList);
				} else { //释放相册上传
					releaseFileChooser(null);
				}
				return null;
			}
		});


	}

	/**
	 * 上传文件#
	 *
	 * @param uriList
	 */
	private void upload(List<Uri> uriList) {
		LogUtil.i("upload ....");
		// The caller passes only non-empty lists, so results[0] exists. Below API 21 only the
		// first Uri reaches the legacy callback. Each callback is cleared after use.
		Uri[] results = new Uri[uriList.size()];
		for (int i = 0; i < uriList.size(); i++) {
			results[i] = uriList.get(i);
		}

		if (Build.VERSION.SDK_INT < 21) {
			if (null != nFilePathCallback) {
				nFilePathCallback.onReceiveValue(results[0]);
				nFilePathCallback = null;
			}
		} else {
			LogUtil.d("result==" + Arrays.toString(results));
			if (null!=mFilePathCallback) {
				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;
			}
		}
	}

	/**
	 * A second video view is refused at once through its own callback. Otherwise the WebView is
	 * hidden and the view fills fl_video. On API 27 and 28 the bars stay visible and only the
	 * background turns black; on other versions fullscreen(true) hides them.
	 */
	public void showCustomView(View view, final WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mWebView.setVisibility(View.GONE);

        FrameLayout flVideo = mView.findViewById(ResIdUtil.getId(mActivity, "fl_video"));

        if (Build.VERSION.SDK_INT == 27 || Build.VERSION.SDK_INT == 28) {
			BackgroundPop.getInstance(mActivity).setBackgroundPopColor("#FF000000");
        } else {
			fullscreen(true);
        }
        view.setBackgroundColor(Color.BLACK);
        flVideo.addView(view, COVER_SCREEN_PARAMS);
        flVideo.setVisibility(View.VISIBLE);
        customView = view;
        customViewCallback = callback;
    }

	/**
	 * Undoes showCustomView and then calls the stored callback, so the WebView leaves fullscreen
	 * mode.
	 */
	public void hideCustomView() {
        if (customView == null) {
            return;
        }
		fullscreen(false);
        mWebView.setVisibility(View.VISIBLE);
        FrameLayout flVideo = mView.findViewById(ResIdUtil.getId(mActivity, "fl_video"));
        flVideo.setVisibility(View.GONE);
        flVideo.removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);

	}

	/**
	 * A black frame that consumes every touch event passed to it.
	 */
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(Color.BLACK);
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}


	/**
	 * Returns false after onDestroy, because the popup reference is then null.
	 */
	public boolean isShowing() {
		if(mPopWindow!=null){
			return mPopWindow.isShowing();
		}
		return false;
	}

	/**
	 * Posted to the UI thread so the bridge thread can call it. The bars are hidden, the
	 * background popup is closed, dismissal is allowed and performed, orientation is restored and
	 * the helper is notified. onDestroy then runs, so later calls find no popup and do nothing.
	 */
	public void dismiss() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					fullscreen(true);
					//释放横竖屏拉伸捕捉
					if (BackgroundPop.getInstance(mActivity).isShowing()) {
						BackgroundPop.getInstance(mActivity).dismiss();
					}
					mPopWindow.setDisMissAble(true);
					mPopWindow.dismiss();
					mActivity.setRequestedOrientation(orientation); //恢复当前竖屏锁屏状态
					SolroLixSocialhelper.getHelper(mActivity).CloseListenerCallBack(); //回调关闭
					if (mPopWindow != null) {
						 onDestroy();
					}
				}
			}
		});
	}

	public void showPop() {
		mPopWindow.showAtLocation(mPopWindow.getContentView(), Gravity.CENTER, 0, 0); //居中显示
	}

	public void onResume() {
	}

	public void onPause() {
		mUAlbum.onPause();
	}

	/**
	 * Drops the view and popup, clears and destroys the WebView, resets the static instance and
	 * releases the album. The object is unusable afterwards, and getInstance builds a new one.
	 */
	public void onDestroy() {
		//先销毁view
		if (mView!=null){
			mView=null;
		}
		//再销毁popWindow
		mPopWindow=null;
		//再销毁webview
		if (mWebView != null) {
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mWebView.destroy();
			mWebView = null;
		}
		//再销毁windowManager
		if(windowManager!=null){
			windowManager=null;
		}
		//释放相册
		mUAlbum.onDestroy();
	}

	/**
	 * 返回键方法
	 */
	private void setBackAction () {
		// Priority: close fullscreen video first, then the page-registered "ACTION" handler, then
		// WebView history, and otherwise close the popup. While the type stays "ACTION", back
		// never navigates or closes on its own.
		if (customView != null) {
			hideCustomView();
		} else {
			//针对不同界面做出不同处理
			if (frameType == FrameType.Web) {
				// 第一优先级处理“返回”事件
				if(TextUtils.equals(backActionType,"ACTION")){ //action调用html
					LogUtil.i("js调用返回键action:" + backActionType + " method:" + backActionMethodName);
					invokeHtmlMethod(backActionMethodName,"");
				}else if( mWebView !=null && mWebView.canGoBack()){
					mWebView.goBack();
				}else {
					dismiss(); //直接退出
				}
			}
		}
	}


	/**
	 * 获取投稿地址
	 *
	 * @return
	 */
	public String getTargetUrl() {
		return targetUrl;
	}

	/**
	 * 设置投稿地址
	 *
	 * @param targetUrl
	 */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/**
	 * 释放相册资源#
	 */
	private void releaseFileChooser(Uri result) {
		if (null != mFilePathCallback) {
			mFilePathCallback.onReceiveValue(null);
			mFilePathCallback = null;
		}
		if (null != nFilePathCallback) {
			nFilePathCallback.onReceiveValue(null);
			nFilePathCallback = null;
		}
	}

	private void initSoftKeyBoardListener(){

		SoftKeyBoardLinstnerUtil.setListener(mActivity, new SoftKeyBoardLinstnerUtil.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				LogUtil.d("键盘显示 高度" + height);
			}

			@Override
			public void keyBoardHide(int height) {
				LogUtil.d("键盘隐藏 高度" + height);
			}
		});
	}

	/**
	 * 设置状态栏颜色
	 * true ==》 隐藏
	 * false ==》 显示
	 * @param flag
	 */
	private void fullscreen(boolean flag) {
		// true hides the status and navigation bars and paints the background popup black. false
		// shows them with newColorString, substituting "#FF222222" when it is empty.
		if (flag) {
			//隐藏状态栏
			SystemFuncUtils.hideStatusBar(mActivity);
			SystemFuncUtils.hideNavigationBar(mActivity);
			BackgroundPop.getInstance(mActivity).setBackgroundPopColor("#FF000000");
		} else {
			//显示状态栏
			SystemFuncUtils.showNavigationBar(mActivity, newColorString);
			SystemFuncUtils.showStatusBar(mActivity, newColorString);
			newColorString = newColorString.isEmpty() ? "#FF222222" : newColorString;
			BackgroundPop.getInstance(mActivity).setBackgroundPopColor(newColorString);
		}
	}

	/**
	 * 设置背景透明度，范围为0-1.0f
	 *
	 * @param bgAlpha
	 */
	public static void setBackgroundAlpha(Activity mAct, float bgAlpha) {
		// Sets the whole activity window's alpha, from 0 (transparent) to 1.0 (opaque); it is
		// static and needs no instance.
		WindowManager.LayoutParams lp = mAct.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mAct.getWindow().setAttributes(lp);
	}


	private boolean popIsExist(){
		// True only while both the popup and the WebView references exist, which means after
		// initViews and before onDestroy.
		boolean popIsExist=false;
		if (mPopWindow!=null&&mWebView!=null){
			popIsExist=true;
		}
		return popIsExist;
	}
}
