/*
 * SeekBar that remembers the progress it had when a finger first touched it, so a caller can put
 * that value back if the change is cancelled.
 */
package com.branevia.futureclassroom.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * 记录拖动前进度的 SeekBar：取消操作时可以恢复到拖动前的值
 */
class MySeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /**
     * 手指按下（开始拖动）时的进度
     */
    var beforeChangeProgress = 0
        private set

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The value is recorded only on an enabled bar and only on the first finger down, before
        // the superclass moves the thumb.
        if (isEnabled && event.actionMasked == MotionEvent.ACTION_DOWN) {
            beforeChangeProgress = progress
        }
        return super.onTouchEvent(event)
    }
}
