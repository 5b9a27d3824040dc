/*
 * Keeps one shared full-screen PopupWindow whose only content is a plain coloured View, used as a
 * backdrop behind other UI. getInstance creates it lazily and showPop builds and shows the window.
 * The colour setters repaint the view that showPop made. dismiss hides the window and clears the
 * shared instance, so the next getInstance starts over with a new activity.
 */
package com.dh.social.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dh.social.R;

public class BackgroundPop {
	/**
	 * Single shared instance; it is reset to null only by dismiss.
	 */
	private static BackgroundPop backgroundPop;
	private Activity activity;
	private PopupWindow mPopWindow;

	private View view;

	private BackgroundPop(Activity activity){
		this.activity = activity;
		mPopWindow = new PopupWindow(activity);
	}

	/**
	 * Only the first caller's activity is kept; later calls get the same instance and their
	 * activity argument is ignored until dismiss runs.
	 */
	public static BackgroundPop getInstance(Activity activity){
		if(backgroundPop == null){
			backgroundPop = new BackgroundPop(activity);
		}
		return backgroundPop;
	}

	public void showPop() {
		mPopWindow.setClippingEnabled(false);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		mPopWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		mPopWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(LayoutParams.MATCH_PARENT);
		// A new View is made on every showPop, and the colour setters act on this latest one.
		view = new View(activity);
		view.setBackgroundColor(activity.getResources().getColor(R.color.dh_album_background_horizontal_bar));
		mPopWindow.setContentView(view);
		mPopWindow.showAtLocation(mPopWindow.getContentView(), Gravity.CENTER, 0, 0);
		// Focusability is set after the window is shown, so update() is what applies it to the
		// visible window.
		mPopWindow.setFocusable(true);
		mPopWindow.update();
	}

	public boolean isShowing(){
		return mPopWindow != null && mPopWindow.isShowing();
	}

	/**
	 * 设置背景图片视图的颜色
	 * @param color 此处如果传入""也能保证背景有颜色
	 */
	public void setBackgroundPopColor(String color ){
		// A string that fails to parse leaves 0, and so does a fully transparent colour such as
		// "#00000000"; both fall back to the resource colour.
		int parseColor = 0;
		try {
			parseColor = Color.parseColor(color);
		} catch (Exception e) {
		}
		if(parseColor == 0) {
			parseColor = activity.getResources().getColor(R.color.dh_album_background_horizontal_bar);
		}
		// Before showPop has run there is no view, so the colour is dropped.
		if(view != null){
			view.setBackgroundColor(parseColor);
		}
	}

	/**
	 * 设置背景图片视图的颜色
	 */
	public void setBackgroundPopColor(int color ){
		// 0, which is fully transparent, is treated as "no colour" and replaced by the resource
		// colour.
		if(color == 0) {
			color = activity.getResources().getColor(R.color.dh_album_background_horizontal_bar);
		}
		// Needs showPop to have run first, because view is only assigned there.
		view.setBackgroundColor(color);
	}

	public void dismiss() {
		if (mPopWindow != null) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		}
		// Clearing the static reference makes the next getInstance build a new popup for whichever
		// activity asks.
		backgroundPop = null;
		activity = null;
	}
}
