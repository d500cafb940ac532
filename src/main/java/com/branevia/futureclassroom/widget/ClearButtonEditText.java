/*
 * An EditText that shows a cancel icon at its right edge whenever it holds text, and empties
 * itself when that icon area is tapped. A TextWatcher turns the icon on or off after each edit.
 * onTouchEvent clears the text only for a press that both starts and ends inside the right-edge
 * zone, and the touch flag carries that state from the down event to the up event.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.branevia.futureclassroom.R;

/**
 * 带有清楚按钮的EditText
 */

public class ClearButtonEditText extends AppCompatEditText {
    private Drawable drawable;
    /**
     * Set on ACTION_DOWN inside the clear zone and read on ACTION_UP, so a press that begins
     * elsewhere and slides into the zone does not clear the text.
     */
    private boolean touch = false;


    public ClearButtonEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearButtonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearButtonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources resources = getResources();
        float size = this.getTextSize();
        drawable = resources.getDrawable(R.drawable.ic_baseline_cancel_24, null);
        // setCompoundDrawables uses the bounds exactly as given, so the icon is sized to a square
        // that matches the text size; for example, 42 px text gives a 42 by 42 icon.
        drawable.setBounds(0, 0, (int) size, (int) size);
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ClearButtonEditText.this.setCompoundDrawables(null, null, drawable, null);
                } else {
                    ClearButtonEditText.this.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        // The super constructor sets any text from XML attributes before the watcher is attached,
        // so the starting state has to be checked here by hand.
        if (length() > 0) {
            setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is the touch's distance from the right edge. With width 500 and touch x 450 it is
        // 50, which falls inside a zone of compound padding 60 plus padding 10, or 70.
        int x = (int) (this.getWidth() - event.getX());
        int clearButtonStart = getCompoundPaddingRight() + getPaddingRight();
        if (x <= clearButtonStart) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touch = true;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touch) {
                    this.getEditableText().clear();
                }
                touch = false;
                return true;
            }
        } else {
            touch = false;
        }
        // Other actions inside the zone, such as moves, and all events outside it get normal
        // EditText handling.
        return super.onTouchEvent(event);
    }
}
