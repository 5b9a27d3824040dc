/*
 * Shows a bottom sheet with save and cancel buttons and reports taps to a MyDialogListener. Save
 * calls the listener, hides the options, moves the window to the centre and shows a progress bar.
 * The caller then reports the outcome through resultPrompt, which shows a message and closes the
 * dialog one second later. Cancel calls the listener and closes at once.
 */
package com.dh.social.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.social.R;

/**
 * 底部弹出自定义dialog
 */
public class BottomButtonDialog extends BottomDialog implements OnClickListener {
	public BottomButtonDialog(Activity activity, MyDialogListener onClickListener) {
		// BottomDialog sets this layout as the content in its onCreate, which is why initViews
		// runs after super.onCreate.
		super(activity, R.layout.bottom_dialog_view, R.style.BottomDialogStyle);
		this.mContext = activity;
		this.onClickListener = onClickListener;
	}
	private Activity mContext;
	private TextView save_tv;
	private ProgressBar save_pb;

	private TextView cancelTv;
	private LinearLayout options_ll;
	private MyDialogListener onClickListener;

	private LinearLayout prompt_ll;
	private TextView saveResult_tv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();

	}
	private void initViews(){
		options_ll = (LinearLayout)findViewById(R.id.options_ll);
		save_tv = (TextView)findViewById(R.id.save_tv);
		cancelTv = (TextView)findViewById(R.id.cancel_tv);



		save_tv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);

		prompt_ll = (LinearLayout)findViewById(R.id.prompt_ll);
		save_pb = (ProgressBar)findViewById(R.id.save_pb);
		saveResult_tv = (TextView)findViewById(R.id.saveResult_tv);

		// The prompt area stays hidden until save is tapped.
		prompt_ll.setVisibility(View.GONE);
		save_pb.setVisibility(View.GONE);
		saveResult_tv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == save_tv.getId()){
			// The listener runs first, then the UI switches to its waiting state; the dialog stays
			// open until resultPrompt closes it.
			onClickListener.save();
			options_ll.setVisibility(View.GONE);
			// The window moves from the bottom anchor set by BottomDialog to the centre so the
			// prompt shows mid-screen.
			getWindow().setGravity(Gravity.CENTER);
			prompt_ll.setVisibility(View.VISIBLE);
			save_pb.setVisibility(View.VISIBLE);

		}else if(id == cancelTv.getId()){
			onClickListener.cancel();
			dismiss();
		}
	}

	/**
	 * 显示保存结果
	 */
	public void resultPrompt(boolean isOk) {
		if(isOk){
			saveResult_tv.setText(R.string.dh_social_save_succeed);
		}else {
			saveResult_tv.setText(R.string.dh_social_save_failed);
		}
		save_pb.setVisibility(View.GONE);
		saveResult_tv.setVisibility(View.VISIBLE);
		// A Handler made with no Looper argument binds to the current thread's Looper, so this
		// must run on a thread that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		},1000);
	}


	public interface MyDialogListener{
		void save();
		void cancel();
	}
}
