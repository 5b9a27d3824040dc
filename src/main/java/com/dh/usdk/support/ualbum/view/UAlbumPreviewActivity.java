/*
 * Shows one image full screen in a zoomable view and lets the user mark it as selected or not,
 * then returns that choice to the caller. The image path, screen orientation and starting checkbox
 * state come from the launching intent. The bitmap is decoded on the loader's work handler and
 * then handed to the main handler to be displayed. Done returns a result only when the checkbox
 * state differs from the starting state, while Cancel simply finishes.
 */
package com.dh.usdk.support.ualbum.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dh.usdk.support.ualbum.R;
import com.dh.usdk.support.ualbum.common.ToolsKt;
import com.dh.usdk.support.ualbum.loader.AlbumLoaderManager;
import com.dh.usdk.support.ualbum.loader.diskcache.AlbumLoadUtils;
import com.dh.usdk.support.ualbum.view.photoview.PhotoView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UAlbumPreviewActivity extends Activity {

    public static final String IMG_PATH = "img_path";
    public static final String ORIENTATION = "orientation";
    public static final String CHECKED = "checked";
    /**
     * Passed to setResult as the result code in place of RESULT_OK, so callers must compare
     * against 200.
     */
    public static final int RESULT_CODE = 200;

    private TextView tvCancel;
    private TextView tvDone;
    private PhotoView ivOriginal;
    private CheckBox cbSelect;
    private TextView tvSelect;

    private String path;
    /**
     * Starting checkbox state from the intent, kept so Done can tell whether the user changed it.
     */
    private boolean isChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ualbum_pop_grid_original_image);

        initView();

        path = getIntent().getStringExtra(IMG_PATH);
        // With no orientation extra, the screen is locked to portrait.
        setRequestedOrientation(getIntent().getIntExtra(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        isChecked = getIntent().getBooleanExtra(CHECKED, false);
        cbSelect.setChecked(isChecked);

        // Decode the image off the main thread, then show it on the main thread
        AlbumLoaderManager.Companion.getInstance().getMWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // The bitmap is taken from this call's return value, and the callback ignores its
                // arguments.
                Bitmap bitmap = AlbumLoadUtils.loadBitmap(new LoadData(path, 0, UAlbumPreviewActivity.this, 0, null, false, new Function2<Bitmap, LoadData, Unit>() {
                            @Override
                            public Unit invoke(Bitmap bitmap, LoadData data) {
                                return null;
                            }
                        }), false);
                // Views may only be touched on the main thread, so the decoded bitmap is posted
                // there before being set.
                ToolsKt.getMMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ivOriginal.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private void initView() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvDone = findViewById(R.id.tv_done);
        ivOriginal = (PhotoView) findViewById(R.id.iv_original);
        ivOriginal.enable();
        cbSelect = (CheckBox) findViewById(R.id.cb_select);
        tvSelect = findViewById(R.id.tv_select);

        ClickListener listener = new ClickListener();
        tvCancel.setOnClickListener(listener);
        tvDone.setOnClickListener(listener);
        cbSelect.setOnClickListener(listener);
        tvSelect.setOnClickListener(listener);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The view ids differ, so at most one of these checks matches a given click.
            if (v.getId() == R.id.tv_cancel) {
                finish();
            }
            if (v.getId() == R.id.tv_done) {
                boolean checked = cbSelect.isChecked();
                // Example: the screen opens checked, the user unchecks it and taps Done, so the
                // result carries checked=false and the path; with no change, no result is set and
                // the caller gets Android's default cancelled result.
                if (isChecked != checked) {
                    Intent intent = new Intent();
                    intent.putExtra(CHECKED, checked);
                    intent.putExtra(IMG_PATH, path);
                    setResult(RESULT_CODE, intent);
                }
                finish();
            }
            if (v.getId() == R.id.tv_select) {
                // Tapping the label toggles the checkbox just as tapping the box itself would.
                cbSelect.setChecked(!cbSelect.isChecked());
            }
        }
    }
}
