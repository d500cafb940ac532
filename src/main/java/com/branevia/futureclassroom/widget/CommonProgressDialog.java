/*
 * A translucent, title-less progress dialog that shows an animated loading image from its own
 * layout and, optionally, a loading text. Constructor flags decide whether touching outside
 * cancels it and whether the text is visible. onCreate builds the views, and then onStart and
 * onStop start and stop the frame animation as the dialog appears and goes away.
 */
package com.branevia.futureclassroom.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.futureclassroom.R;

public class CommonProgressDialog extends ProgressDialog {
    private Context mContext;
    private boolean isTouchGone;
    private boolean isShowLoadingText;
    private ImageView ivProgressDialog;
    private TextView tvProgressText;
    private AnimationDrawable mAnimation;

    public CommonProgressDialog(Context context) {
        this(context, false, false);
    }

    public CommonProgressDialog(Context context, boolean isTouchGone) {
        this(context, isTouchGone, false);
    }

    public CommonProgressDialog(Context context, boolean isTouchGone, boolean isShowLoadingText) {
        super(context, R.style.Translucent_NoTitle);
        this.mContext = context;
        this.isTouchGone = isTouchGone;
        this.isShowLoadingText = isShowLoadingText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_progress_dialog);
        // initView must come first, because initData reads the image view that it finds.
        initView();
        initData();
    }

    private void initView() {
        ivProgressDialog = findViewById(R.id.tv_progress_loading);
        tvProgressText = findViewById(R.id.tv_progress_text);
        if (isShowLoadingText) {
            tvProgressText.setVisibility(View.VISIBLE);
        } else {
            tvProgressText.setVisibility(View.GONE);
        }
    }

    private void initData() {
        setCanceledOnTouchOutside(isTouchGone);
        // The image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException; onStart and onStop both rely on it being set.
        mAnimation = (AnimationDrawable) ivProgressDialog.getDrawable();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnimation.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a held back key whose repeat count is exactly 1 dismisses here; a first press, with
        // count 0, goes to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 1) {
            dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAnimation.stop();
    }
}
