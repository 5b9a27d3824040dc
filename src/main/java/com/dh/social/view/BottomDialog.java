/*
 * Base dialog that takes its content from either a View or a layout id and, at creation, pins its
 * window to the bottom of the screen at full width with wrapped height. Whether back presses and
 * outside touches close it is fixed at that same point.
 */
package com.dh.social.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BottomDialog extends Dialog {

	public BottomDialog(Context context, View layoutView, int defStyleRes) {
		super(context, defStyleRes);
		this.layoutView = layoutView;
	}

	public BottomDialog(Context context, int layoutRes, int defStyleRes){
		super(context, defStyleRes);
		this.layoutResId = layoutRes;
	}

	private View layoutView;
	private int layoutResId;
	private boolean isCancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each constructor sets only one of these two fields, so only one branch sets the content.
		if(layoutView != null){
			setContentView(layoutView);
		}
		if(layoutResId != 0){
			setContentView(layoutResId);
		}
		// isCancelable defaults to false, so the dialog ignores back presses and outside touches
		// unless isCancelable(true) is called before it is first created.
		setCancelable(isCancelable);
		setCanceledOnTouchOutside(isCancelable );
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attributes);
	}

	public void isCancelable(boolean isCancelable){
		this.isCancelable = isCancelable;
	}
}
