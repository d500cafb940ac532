/*
 * Shows a loading dialog whose text counts down whole seconds and whose circular progress fills as
 * the count falls, then closes itself. show starts a Timer keyed "clickDeviceDelay" whose start,
 * tick and finish callbacks go to setTimeAndProgress with status 0, 1 and 2. The time field
 * carries the count between those calls. The back key is swallowed, so the dialog closes through
 * the timer, an outside touch when isTouchGone is true, or a direct dismiss call.
 */
package com.branevia.futureclassroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.utils.timer.Timer;

import java.util.concurrent.TimeUnit;

public class DelayProgressDialog extends Dialog {
    private Context mContext;
    private boolean isTouchGone, isShowLoadingText, isShow;
    private CircularProgressView clProgressDialog;
    private TextView tvProgressText;
    private Handler mHandler = new Handler();
    private int time = 0;

    public DelayProgressDialog(Context context, boolean isTouchGone, boolean isShowLoadingText) {
        super(context, R.style.delayProgressDialogTheme);
        mContext = context;
        this.isTouchGone = isTouchGone;
        this.isShowLoadingText = isShowLoadingText;
    }

    public DelayProgressDialog(Context context) {
        this(context, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_delay_progress_dialog);
        initView();
        initData();
    }

    private void initView() {
        clProgressDialog = findViewById(R.id.cl_progress_loading);
        tvProgressText = findViewById(R.id.tv_progress_text);
        if (isShowLoadingText) {
            tvProgressText.setVisibility(View.VISIBLE);
        } else {
            tvProgressText.setVisibility(View.GONE);
        }
    }

    private void initData() {
        setCanceledOnTouchOutside(isTouchGone);
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Views exist only after onCreate, so this method and setProgressText do nothing before
        // the dialog is first shown.
        if (clProgressDialog != null) {
            clProgressDialog.setProgress(progress);
        }
    }


    /**
     * 设置文字
     */
    public void setProgressText(String text) {
        if (tvProgressText != null) {
            tvProgressText.setText(text);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * The dialog is shown on every call, but the countdown starts only while isShow is false. The
     * finish path clears isShow after dismissing. A timer already registered under the key is
     * reset to the new delay.
     */
    public void show(String loadingText, long delay) {
        super.show();
        if(!isShow){
            isShow = true;
            if (Timer.INSTANCE.contains("clickDeviceDelay")) {
                Timer.INSTANCE.reSet("clickDeviceDelay", delay);
            }
            Timer.INSTANCE.addIntervalExactlyNotify("clickDeviceDelay", 1000, delay, TimeUnit.MILLISECONDS).event(() -> {
                setTimeAndProgress(loadingText, delay, 0);
                return null;
            }, (tick, total) -> {
                setTimeAndProgress(loadingText, delay, 1);
                return null;
            }, integer -> {
                setTimeAndProgress(loadingText, delay, 2);
                return null;
            }).start();
        }
    }

    /**
     * @param loadingText 文本
     * @param delay       延时开关时间
     * @param status      0:第一次执行 1:其余次的执行 2:执行结束后
     */
    private void setTimeAndProgress(String loadingText, long delay, int status) {
        // Once the hosting Activity is destroyed, updates stop, so no view changes reach a
        // destroyed window.
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isDestroyed()) {
                return;
            }
        }
        // At start the count becomes whole seconds, e.g. delay 5000 gives 5. Progress is 1 minus
        // the remaining ms over delay, times 100: count 5 gives 0, count 2 gives 60 and count 0
        // gives 100. The count drops only after tick and finish have displayed it.
        if (status == 0) {
            time = Integer.parseInt(delay / 1000 + "");
        }
        setProgressText(loadingText + "(" + time + ")");
        if (time < delay) {
            int result = Math.round((1 - time * 1000 / Float.parseFloat(delay + "")) * 100);
            setProgress(result);
        }
        if (status == 2) {
            // The final text and progress stay on screen for 500 ms before closing. Clearing
            // isShow lets a later show start a new countdown.
            mHandler.postDelayed(() -> {
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isDestroyed()) {
                        return;
                    }
                }
                dismiss();
                isShow = false;
            }, 500);
        }
        if (status == 1 || status == 2) {
            time--;
        }
    }
}
