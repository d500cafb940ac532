/*
 * A title-less hint dialog with a description, an optional icon and one confirm button, sized from
 * the screen metrics when it is created. The setters return the dialog so calls can be chained.
 * setHDenominator and setIconGone are read only in onCreate, so they take effect only if called
 * before the dialog is first shown, while setDescriptionText also updates the view once it exists.
 * Tapping confirm cancels the dialog and then runs the optional callback.
 */
package com.branevia.futureclassroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.futureclassroom.R;

public class ClsRoomHintDialog extends Dialog {

    private Context context;
    private TextView tvDescriptionText;
    private String descriptionText;
    private boolean showIcon = true;
    /**
     * Divides the screen height in onCreate, so a value of zero would throw ArithmeticException
     * from the integer division.
     */
    private int hDenominator = 3;
    private ImageView ivClsHintIcon;

    public ClsRoomHintDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_cls_room_hint);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For example, a 1080 by 1920 px screen with the default denominator 3 gives a width of
        // 780 and a height of 640.
        lp.width = widthPixels - 300;  //设置宽度
        lp.height = heightPixels / hDenominator; // 高度为屏幕高度除以 hDenominator
        TextView tvSure = findViewById(R.id.tvSure);
        ivClsHintIcon = findViewById(R.id.ivClsHintIcon);
        tvDescriptionText = findViewById(R.id.tvDescription);
        // Applies any text that setDescriptionText stored before the view existed.
        tvDescriptionText.setText(descriptionText);
        tvSure.setOnClickListener(OnConfirmClickListener);
        if (showIcon) {
            ivClsHintIcon.setVisibility(View.VISIBLE);
        } else {
            ivClsHintIcon.setVisibility(View.GONE);
        }
    }

    public ClsRoomHintDialog setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
        // Before onCreate this view is null, so the text is only stored and applied later.
        if (tvDescriptionText != null) {
            tvDescriptionText.setText(descriptionText);
            tvDescriptionText.postInvalidate();
        }

        return this;
    }

    public ClsRoomHintDialog setOnConfirmClickListener(OnConfirmClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public ClsRoomHintDialog setHDenominator(int hDenominator) {
        this.hDenominator = hDenominator;
        return this;
    }

    public ClsRoomHintDialog setIconGone() {
        showIcon = false;
        return this;
    }

    private OnConfirmClickListener mConfirmListener;
    /**
     * Wraps the public listener: cancel is called first, so the dialog is closing before the
     * callback runs.
     */
    private View.OnClickListener OnConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
            if (mConfirmListener != null) {
                mConfirmListener.onClick();
            }
        }
    };

    public interface OnConfirmClickListener {
        void onClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dismisses on the first press only, ignoring auto-repeat, and still passes the key on to
        // the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }


}
