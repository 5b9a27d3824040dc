/*
 * Connects native game code to a customer-service web page. init stores the activity and GL
 * surface, and initCustomerService parses a JSON string into the shared _roleInfo object.
 * openCustomerService opens a web view. When the page sends a message whose native_method is
 * getGameData, the reply adds game, role and URL info built from _roleInfo. Destroying the view
 * sends "close" back to native code on the GL thread. init must run before openCustomerService. If
 * initCustomerService has not succeeded, every role and game field in the reply is an empty
 * string.
 */
package com.solrolix;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dh.usdk.function.webview.interfaces.IWebViewMessage;
import com.dh.usdk.function.webview.manager.DhWebViewHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerService {
    /**
     * openCustomerService reads this field each time it runs, so a new value set beforehand
     * changes the page that loads.
     */
    public static String openUrl = "https://support-portal.example";
    private static Activity _activity;
    private static GLSurfaceView _glSurfaceView;
    /**
     * Starts empty, so optString gives "" for every key until a successful initCustomerService.
     */
    private static JSONObject _roleInfo = new JSONObject();

    public static void init(Activity activity, GLSurfaceView glSurfaceView) {
        _activity = activity;
        _glSurfaceView = glSurfaceView;
    }

    public static void initCustomerService(String json) {
        try {
            // On malformed JSON the exception is only printed, and the previous _roleInfo stays in
            // place.
            _roleInfo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openCustomerService() {
        // Each call builds a new helper. The observer captures it so that replies go back to this
        // same view.
        final DhWebViewHelper viewHelper = new DhWebViewHelper(_activity);
        viewHelper.setDebug(false);
        viewHelper.create();
        viewHelper.load(openUrl);

        viewHelper.setMessageObserver(new IWebViewMessage() {
            @Override
            public void OnPageStart(String url) {

            }

            @Override
            public void OnPageFinish(String url) {

            }

            @Override
            public void OnPageError(String url, int errCode, String errorMsg) {

            }

            @Override
            public void OnPageProgressChanged(String webUrl, float process) {

            }

            @Override
            public void OnDestroy() {
                onCallBack("close");
            }

            @Override
            public void OnHide() {

            }

            @Override
            public void OnJsFuncCall(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // optString returns "" for a missing key, so equals cannot throw here.
                    // Messages with any other native_method are echoed back unchanged.
                    String nativeMethod = jsonObject.optString("native_method");
                    if(nativeMethod.equals("getGameData")){
                        JSONObject data = new JSONObject();
                        data.put("getGameInfo",getGameInfo());
                        data.put("getRoleInfo",updateRoleInfo());
                        data.put("getUrlInfo",getUrlInfo());
                        // The result is added to the incoming object itself. For example,
                        // {"native_method":"getGameData"} is answered as
                        // {"native_method":"getGameData","getGameData":{"getGameInfo":…,"getRoleInfo":…,"getUrlInfo":…}}.
                        jsonObject.put("getGameData",data);
                    }

                    String data = jsonObject.toString();
                    Log.d("webView", "data:" + data);
                    viewHelper.callJsFunc(data);
                } catch (JSONException e) {
                    // A message that is not valid JSON gets no reply at all.
                    e.printStackTrace();
                }
            }

            @Override
            public void OnMessageReceived(String msg) {

            }
        });

        viewHelper.show(true);
    }

    public static JSONObject getGameInfo() {
        JSONObject gameJo = new JSONObject();
        try {
            gameJo.put("gameName", _roleInfo.optString("game"));//参数由游戏配置
            gameJo.put("bundleId",_roleInfo.optString("bundle_id"));
            gameJo.put("language",_roleInfo.optString("language"));//i18n
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gameJo;
    }

    public static JSONObject getUrlInfo() {
        JSONObject urlJo = new JSONObject();
        try {
            urlJo.put("aics_http_addr","https://chat-api.example");
            urlJo.put("aics_ws_addr","wss://chat-api.example/chat_ws/ws_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urlJo;
    }

    public static JSONObject updateRoleInfo() {
        // Keys are renamed on output: role_id becomes userId and name becomes userName. The other
        // keys keep their names.
        String sid = _roleInfo.optString("sid");
        String roleId = _roleInfo.optString("role_id");
        String vip = _roleInfo.optString("vip");
        String roleName = _roleInfo.optString("name");
        String logo = _roleInfo.optString("avatar");
        JSONObject roleJo = new JSONObject();
        try {
            roleJo.put("sid", sid);//参数由游戏配置
            roleJo.put("userId",roleId);
            roleJo.put("vip",vip);
            roleJo.put("userName",roleName);
            roleJo.put("avatar",logo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return roleJo;
    }

    /**
     * Implemented through JNI, so the native library must be loaded before the first callback.
     */
    public static native void onCustomerServiceCallback(String result);

    private static void onCallBack(final String params) {
        // Runs the callback on the GL rendering thread rather than on the web view's thread.
        _glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                onCustomerServiceCallback(params);
            }
        });
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static void attachBaseContext(Context context) {

    }

    public static void checkNews(String game, HashMap<String, String> hash, Activity activity) {

    }

    public static void printException(Throwable e) {
        Log.e("CustomerService", "CustomerService", e);
    }
}
