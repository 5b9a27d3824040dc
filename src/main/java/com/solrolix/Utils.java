/*
 * Forwards calls from native game code to SolroLixSocialhelper. init stores the activity and GL
 * surface that every other method reads. initSocialUserData and openSocial post their work to the
 * UI thread. openSocial registers a close listener that passes "close" to native onSocialCallback
 * on the GL thread. The lifecycle methods forward onDestroy, onPause and onResume to the helper
 * fetched for the stored activity, on the caller's thread. onActivityResult and
 * onRequestPermissionsResult do nothing. init must run before any other call.
 */
package com.solrolix;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dh.social.SolroLixSocialhelper;
import com.dh.social.constant.ScreenType;
import com.dh.social.interfaces.OnCloseListener;

public class Utils {

    private static Activity _activity;
    private static GLSurfaceView _glSurfaceView;


    public static void init(Activity activity, GLSurfaceView glSurfaceView) {
        _activity = activity;
        _glSurfaceView = glSurfaceView;
    }


    /**
     * The try only covers posting the runnable. An exception thrown later inside run on the UI
     * thread is not caught or logged here.
     */
    public static void initSocialUserData(final String params) {
        try {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SolroLixSocialhelper socialhelper = SolroLixSocialhelper.getHelper(_activity);
                    // The screen type is set to portrait before the user data is passed in.
                    socialhelper.setScreenType(ScreenType.portrait);
                    socialhelper.initSocialUserData(params);
                }
            });

        } catch (Exception e) {
            Log.e("AndroidUtil", "AndroidUtil", e);
        }

    }

    public static void openSocial(final String url) {
        try {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SolroLixSocialhelper socialhelper = SolroLixSocialhelper.getHelper(_activity);
                    socialhelper.openSocial(url, new OnCloseListener() {
                        @Override
                        public void socialClosed() {
                            // socialClosed is moved onto the GL thread so that the native callback
                            // runs there.
                            _glSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    onSocialCallback("close");
                                }
                            });
                        }
                    });
                }
            });

        } catch (Exception e) {
            Log.e("AndroidUtil", "AndroidUtil", e);
        }
    }

    public static native void onSocialCallback(String result);

    public static void onDestroy() {
        try {
            // Unlike the methods above, this runs on the calling thread. Any exception is logged
            // and not rethrown.
            SolroLixSocialhelper socialhelper = SolroLixSocialhelper.getHelper(_activity);
            socialhelper.onDestroy();
        } catch (Exception e) {
            Log.e("AndroidUtil", "AndroidUtil", e);
        }
    }

    public static void onPause() {
        try {
            SolroLixSocialhelper socialhelper = SolroLixSocialhelper.getHelper(_activity);
            socialhelper.onPause();
        } catch (Exception e) {
            Log.e("AndroidUtil", "AndroidUtil", e);
        }
    }

    public static void onResume() {
        try {
            SolroLixSocialhelper socialhelper = SolroLixSocialhelper.getHelper(_activity);
            socialhelper.onResume();
        } catch (Exception e) {
            Log.e("AndroidUtil", "AndroidUtil", e);
        }
    }

    /**
     * Empty body, so results and permission responses are not forwarded to the helper.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

}
