/*
 * A ViewPager whose two touch handlers catch IllegalArgumentException from the base class, log it
 * and return false. Touch dispatch then carries on instead of crashing.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 预览用 ViewPager：页内图片缩放时的多点触控会让 ViewPager 抛 IllegalArgumentException，这里吞掉。
 */
public class MyViewPager extends ViewPager {
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the event is not intercepted, so it goes on to the child page.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false reports the event as not handled by the pager.
            return false;
        }
    }
}
