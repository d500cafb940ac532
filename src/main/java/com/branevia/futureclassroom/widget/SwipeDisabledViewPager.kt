/*
 * A ViewPager whose finger dragging can be switched off through enabledScroll, while other touch
 * actions still reach it.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SwipeDisabledViewPager : ViewPager {
    var enabledScroll = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_MOVE is dropped when scrolling is off. Down and up still reach ViewPager,
        // and setCurrentItem is not affected.
        if(ev.action == MotionEvent.ACTION_MOVE&&!enabledScroll){
            return false
        }
        return super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves move events with the child views instead of the pager taking
        // them.
        if(ev.action == MotionEvent.ACTION_MOVE&&!enabledScroll){
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }
    constructor(context: Context): this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet)

}
