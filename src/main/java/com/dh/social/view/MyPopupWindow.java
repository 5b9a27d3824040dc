package com.dh.social.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.PopupWindow;

import com.dh.social.SolroLixSocialhelper;

/**
 * PopupWindow whose dismiss is gated the same way. Without setDisMissAble(true), dismiss only
 * calls the DismissCallback. Otherwise it may set the activity back to sensor landscape when the
 * helper reports landscape mode, closes the popup, and resets the flag.
 */
public class MyPopupWindow extends PopupWindow{
    private Activity mActivity;
    public MyPopupWindow(Activity activity){
        super(activity);
        // Kept so dismiss can restore the activity's orientation.
        mActivity = activity;
    }

    public void setDismissListener(DismissCallback listener){
        this.back = listener;
    }
    private DismissCallback back;

    @Override
    public void dismiss() {
        // A listener must be set through setDismissListener before any gated dismiss.
        if (!isDisMissAble){
            back.dismissBack(); //通知关闭
        }else {
            if (mActivity!=null && !SolroLixSocialhelper.getHelper(mActivity).isScreenPortraitType()){ //横屏的展示
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  //关闭时恢复横屏
            }
            super.dismiss();
            // Resetting means the next dismiss is gated again.
            isDisMissAble = false; //重置
        }
    }
    boolean isDisMissAble;
    public void setDisMissAble(boolean disMissAble){
        isDisMissAble = disMissAble;
    }
    public interface DismissCallback{
        void dismissBack();
    }

    public void show() {
    }
}
