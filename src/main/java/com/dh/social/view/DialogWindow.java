package com.dh.social.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.dh.social.SolroLixSocialhelper;

/**
 * Full-screen, title-less dialog whose dismiss is gated. Unless setDisMissAble(true) was called,
 * dismiss only calls the DismissCallback and leaves the dialog open, so the owner can decide. When
 * allowed, it may restore landscape orientation, closes, and resets the flag so the next dismiss
 * is gated again.
 */
public class DialogWindow extends Dialog{
    private Activity mActivity;

    public DialogWindow(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
    }
    public void setDismissListener(DismissCallback listener){
        this.back = listener;
    }
    private DismissCallback back;
    @Override
    public void dismiss() {
        // In this branch a listener must have been set through setDismissListener, or the call
        // fails.
        if (!isDisMissAble){
            back.dismissBack(); //通知关闭dialog
        }else {
            if (mActivity!=null && !SolroLixSocialhelper.getHelper(mActivity).isScreenPortraitType()){ //横屏的展示
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //关闭时恢复横屏
            }
            super.dismiss();
            // Each real close needs a new setDisMissAble(true) call first.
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
}
