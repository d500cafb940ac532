/*
 * Styles a submit button and per-field companion views from the text and focus of a group of
 * EditTexts. The button gets the clickable background, text colour and enabled state only while
 * every field has text, and the default ones otherwise; companion view i is shown only while field
 * i has focus and is not empty. Instances listen to the fields as text watcher and focus listener,
 * and an observable can pause them through update(false).
 */
package com.branevia.futureclassroom.mvpmodule.login.observereditview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.branevia.futureclassroom.utils.LogKt;

/**
 * desc   : 观察者，控制EditText的样式和登录按钮的样式
 *
 */
public class EditViewObserver implements IEditViewObserver, TextWatcher, View.OnFocusChangeListener {

    private Context mContext;
    /**
     * While false, text and focus events change nothing; update(true) re-applies the current state
     * at once.
     */
    private boolean mIsRunning = true;

    private EditText[] etArr;
    /**
     * Paired by index with etArr, so it needs at least as many entries as there are fields.
     */
    private View[] vArr;
    private Button button;

    private int mDefResId;//默认背景样式
    private int mClickResId;//输入内容后可点击背景样式
    private int mDefTextResId;//默认字体样式
    private int mTextResId;//输入内容后可点击字体样式

    public EditViewObserver(Context context, Button button, EditText[] etArr, View[] vArr) {
        this.mContext = context;
        this.etArr = etArr;
        this.button = button;
        this.vArr = vArr;
        for (EditText editText : etArr) {
            if (editText != null) {
                // This constructor registers only the text watcher, so companion views follow
                // typing but not focus moves.
                editText.addTextChangedListener(this);
            }
        }
        afterTextChanged(null);
    }

    public EditViewObserver(Context context, Button button) {
        this.mContext = context;
        this.button = button;
    }

    public EditViewObserver(Context context) {
        this.mContext = context;
    }

    /**
     * Call setButtonStyle before this when a button is set, because the closing afterTextChanged
     * call applies those resource ids; this must also run before update or any text event on the
     * shorter constructors.
     */
    public void addView(EditText[] etArr, View[] vArr) {
        this.etArr = etArr;
        this.vArr = vArr;
        for (EditText editText : etArr) {
            if (editText != null) {
                editText.addTextChangedListener(this);
                editText.setOnFocusChangeListener(this);
            }
        }
        for (View view : vArr) {
            view.setVisibility(View.GONE);
        }
        afterTextChanged(null);
    }

    //设置按钮样式
    public void setButtonStyle(int defResId, int clickResId, int textResId, int defTextId) {
        // The third argument is the clickable text colour and the fourth the default one, unlike
        // the field order above.
        this.mDefResId = defResId;
        this.mClickResId = clickResId;
        this.mTextResId = textResId;
        this.mDefTextResId = defTextId;
    }

    @Override
    public void update(boolean isRun) {
        this.mIsRunning = isRun;
        afterTextChanged(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mIsRunning) {
            // isNext latches once an empty field is seen, so later filled fields cannot re-enable
            // the button. For fields "a", "", "b": i=0 enables, i=1 disables and latches, i=2 is
            // skipped, leaving it disabled.
            boolean isNext = false;
            for (int i = 0; i < etArr.length; i++) {
                if (button != null && etArr[i].length() == 0) {
                    button.setBackgroundResource(mDefResId);
                    button.setTextColor(ContextCompat.getColor(mContext, mDefTextResId));
                    button.setEnabled(false);
                    isNext = true;
                } else if (button != null && !isNext) {
                    button.setBackgroundResource(mClickResId);
                    button.setTextColor(ContextCompat.getColor(mContext, mTextResId));
                    button.setEnabled(true);
                }
                if (etArr[i].hasFocus()) {
                    if (etArr[i].length() == 0) {
                        vArr[i].setVisibility(View.GONE);
                    } else {
                        vArr[i].setVisibility(View.VISIBLE);
                    }
                } else {
                    vArr[i].setVisibility(View.GONE);
                }
            }
            LogKt.logI("jfifeef", "afterTextChanged: " + isNext);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mIsRunning) {
            for (int i = 0; i < etArr.length; i++) {
                // The focused view is matched by identity to find which companion view to toggle.
                if (etArr[i] == v) {
                    if (hasFocus) {
                        if (etArr[i].getText().length() > 0) {
                            vArr[i].setVisibility(View.VISIBLE);
                        } else {
                            vArr[i].setVisibility(View.GONE);
                        }
                    } else {
                        vArr[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
