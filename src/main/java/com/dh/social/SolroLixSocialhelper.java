package com.dh.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.social.activitydatamanager.PopWindowManager;
import com.dh.social.constant.ScreenType;
import com.dh.social.individual.AddressUtils;
import com.dh.social.interfaces.CheckCallback;
import com.dh.social.interfaces.OnCloseListener;
import com.dh.social.net.HttpHelper;
import com.dh.social.net.HttpUtils;
import com.dh.social.net.RequestResult;
import com.dh.social.utils.LogUtil;
import com.dh.social.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SolroLixSocialhelper {
    private static SolroLixSocialhelper instance;

    //webview弹窗
    private PopWindowManager webPopWindow;

    //当前调用Helper 的Context
    private Activity activity;

    //当前用户数据
    private String currentUserInfoJson;

    public String getCurrentUserInfoJson() {
        return currentUserInfoJson;
    }

    public void setCurrentUserInfoJson(String currentUserInfoJson) {
        this.currentUserInfoJson = currentUserInfoJson;
    }

    //关闭时的回调
    private OnCloseListener onCloseListener;

    //是否是竖屏
    private boolean screenType;

    private int selectedType = 1;

    /**
     * 构造函数设置传入Context
     */
    private SolroLixSocialhelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取单例
     */
    public static SolroLixSocialhelper getHelper(Activity activity) {
        // The first Activity passed in is kept for the life of the singleton; later calls with
        // another Activity still get the helper bound to the first until onDestroy clears it.
        if (instance == null) {
            instance = new SolroLixSocialhelper(activity);
        }
        return instance;
    }

    /**
     * 重置用户信息，并附加SDK版本号
     */
    public void initSocialUserData(String newUserInfo) {
        LogUtil.d("initSocialUserData:" + newUserInfo);
        try {
            // Input that is not a JSON object is logged and ignored, leaving the previous user
            // data unchanged.
            JSONObject jsonObject = new JSONObject(newUserInfo);
            // Overwrites any "sdkVersion" key already sent by the caller.
            jsonObject.put("sdkVersion", getVersion());
            setCurrentUserInfoJson(jsonObject.toString());

            LogUtil.d("initSocialUserData:" + jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用新的Activity打开页面
     *
     * @param url              传入跳转Url
     * @param onCloseListener 关闭回调监听
     */
    public void openSocialAlone(String url, OnCloseListener onCloseListener) {
        openSocial(url, true, onCloseListener);
    }


    /**
     * 使用弹窗打开页面
     */
    public void openSocial(String url, OnCloseListener onCloseListener) {
        openSocial(url, false, onCloseListener);
    }


    /**
     * @param url               传入跳转Url
     * @param isPostNewActivity 是否使用独立的Activity 打开页面
     * @param onCloseListener  关闭回调监听
     */
    private void openSocial(String url, boolean isPostNewActivity, OnCloseListener onCloseListener) {
        // A null listener leaves the previously set one active, and it still gets the next close
        // callback.
        if (onCloseListener != null) {
            setOnCloseListener(onCloseListener);
        }
        //打开时保存时间
        saveOpenTime();
        if (isPostNewActivity) {
            LogUtil.i("Activity mod");
            Intent intent = new Intent();
            // Started by class name within the host package, so that activity must be declared by
            // the app that calls this.
            intent.setClassName(activity.getPackageName(), "com.dh.social.SolroLixSocialActivity");
            intent.putExtra("social_url", url);
            activity.startActivity(intent);
        } else {
            LogUtil.i("PopWindow mod");
            // Popup mode keeps the window so onResume and onPause can forward to it; Activity mode
            // leaves any earlier window in place.
            webPopWindow = PopWindowManager.getInstance(activity);
            webPopWindow.setTargetUrl(url);
            webPopWindow.initViews();
            webPopWindow.showPopWindow();
        }
    }

    /**
     * 检查是否有红点提醒
     */
    public void checkNews(String gameId, String userId, final CheckCallback callback) {
        String url = LogUtil.isDebug() ? "https://social-api-test.example:1443/community/info"
                : "https://social-api.example:443/community/info";
        // gameId and userId are appended without URL encoding, so they must already be safe in a
        // query string.
        checkNews(url + "?game_id=" + gameId + "&user_id=" + userId, callback);
    }

    /**
     * 检查是否有红点提醒
     * 使用传入的地址拼接参数
     */
    public void checkNews(String url, String gameId, String userId, final CheckCallback callback) {
        String newUrl = AddressUtils.getCheckNewsUrl(url);
        // The query is appended directly, so the address from getCheckNewsUrl must not already
        // carry one.
        newUrl = newUrl + "?game_id=" + gameId + "&user_id=" + userId;
        checkNews(newUrl, callback);
    }

    /**
     * 检查是否有红点提醒
     */
    public void checkNews(String url, final CheckCallback callback) {
        HttpHelper.doGet(url, new RequestResult() {
            @Override
            public void onResult(int code, Bundle bundle) {
                LogUtil.d("HttpHelper RequestResult code:" + code + "msg:" + bundle.getString(HttpUtils.RESULT));
                boolean result = false;
                if (code == 200) {
                    //将网络返回的数据解析出来是否需要提醒
                    String date = bundle.getString(HttpUtils.RESULT);
                    if (date != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(date);
                            if (jsonObject.has("ptime")) {
                                // If "ptime" is present but not numeric, this fallback stands as
                                // the message time, so the red dot shows whenever the saved open
                                // time is earlier than it.
                                long msgTime = 1000000000L;
                                try {
                                    msgTime = Long.parseLong(jsonObject.getString("ptime"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                long openTime = getOpenTime();
                                LogUtil.d("msgTime=" + msgTime);
                                LogUtil.d("openTime=" + openTime);
                                // Both sides are in seconds: saveOpenTime divides the millisecond
                                // clock by 1000, so "ptime" is compared as a seconds value.
                                // Example: opened at 1600000000, ptime 1600000500 gives a
                                // reminder.
                                if (openTime < msgTime) {
                                    result = true;
                                }
                            }
                            // Checked after "ptime" and can only set the result to true, never
                            // back to false; any non-zero value, including a negative one, counts
                            // as a reminder.
                            if (jsonObject.has("has_notification")) {
                                int has = 0;
                                try {
                                    has = Integer.parseInt(jsonObject.getString("has_notification"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (has != 0) {
                                    result = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The callback is not null-checked; a null callback throws here.
                    callback.back(result);
                } else {
                    // Any status other than 200 reports no reminder without reading the body.
                    callback.back(false);
                }
            }
        });
    }

    /**
     * 是否是竖屏
     */
    public boolean isScreenPortraitType() {
        return screenType;
    }

    /**
     * 竖屏还是横屏
     */
    public void setScreenType(ScreenType screenType) {
        // Any value other than landscape, including null, is treated as portrait.
        if (screenType == ScreenType.landscape) {
            this.screenType = false;
        } else {
            this.screenType = true;
        }
    }

    public void onResume() {
        if (webPopWindow != null) {
            webPopWindow.onResume();
        }
    }

    public void onPause() {
        if (webPopWindow != null) {
            webPopWindow.onPause();
        }
    }

    /**
     * 最后关闭
     */
    public void onDestroy() {
        // Only the static reference is dropped; the next getHelper call builds a fresh helper,
        // losing the listener, user data, screen type and selected type.
        if (instance != null) {
            instance = null;
        }
    }


    /**
     * 关闭回调
     */
    public void CloseListenerCallBack() {
        OnCloseListener onCloseListener = getOnCloseListener();
        if (onCloseListener != null) {
            onCloseListener.socialClosed();
        }
    }

    public OnCloseListener getOnCloseListener() {
        return onCloseListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * 保存时间
     */
    private void saveOpenTime() {
        long time = System.currentTimeMillis() / 1000;
        LogUtil.d("" + time);
        SharedPreferencesUtils.putUSLong(activity, "open_time", time);
    }

    /**
     * 获取最后一次打开时间
     */
    private long getOpenTime() {
        return SharedPreferencesUtils.getUSLong(activity, "open_time");
    }

    /**
     * 当前打开界面类型
     */
    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * 获取当前项目版本号
     */
    private String getVersion() {
        return "2020102300";
    }

}
