/*
 * Dialog built in code that shows a spinner with a message below it on a rounded, semi-transparent
 * dark card. The constructor builds both the layout and the window, and setMessage changes only
 * the text. Touching outside the dialog does not close it.
 */
package com.branevia.futureclassroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈 + 提示文字，点击外部不消失
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessageView;

    public LoadingDialog(Context context) {
        super(context);
        // Sizes are in dp converted to pixels: at density 2, the padding is 40 px, the corner
        // radius 16 px and the minimum width 240 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        content.setBackground(background);
        content.setMinimumWidth((int) (120 * density));

        content.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (10 * density);
        content.addView(mMessageView, lp);

        // requestWindowFeature has to run before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(content);
        if (getWindow() != null) {
            // A transparent window background leaves only the rounded card visible, with no
            // default dialog frame around it.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置提示文字
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
    }
}
