/*
 * A TextureView that, once given a width-to-height ratio, shrinks one side of its measured size so
 * the view keeps that ratio inside the space its parent offers. setAspectRatio stores the ratio
 * and requests a layout, and onMeasure applies it.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 自动适应大小的TextureView.
 */
public class AutoFitTextureView extends TextureView {
    private int mRatioWidth = 0;

    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 通过设定当前的宽高比率
     *
     * @param width  比率宽度
     * @param height 比率高度
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
    }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
}

    @Override
    protected void onMeasure(int defaultWidth, int defaultHeight) {
        super.onMeasure(defaultWidth, defaultHeight);
        int width = MeasureSpec.getSize(defaultWidth);
        int height = MeasureSpec.getSize(defaultHeight);
        // A zero on either side means no ratio has been set, which also keeps the divisions below
        // from dividing by zero.
        if (0 == mRatioWidth || 0 == mRatioHeight) {
    setMeasuredDimension(width, height);
        } else {
    // With 1080x1920 offered and ratio 4:3, 1920*4/3 = 2560 exceeds 1080, so the width stays 1080
    // and the height becomes 1080*3/4 = 810.
    if (width < height * mRatioWidth / mRatioHeight) {
        setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
    } else {
        setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
    }
}
}
}
