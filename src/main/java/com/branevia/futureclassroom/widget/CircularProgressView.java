/*
 * Ring progress indicator: a light grey full ring with a blue arc drawn over it, starting at the
 * top and sweeping clockwise in proportion to a 0-100 value. setProgress clamps the value and
 * invalidates, and onDraw works out the ring bounds from the current size and padding on each
 * draw.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 圆环进度：灰色底环上从顶部顺时针画出 0-100 的进度弧（延时开关的倒计时框用）
 */
public class CircularProgressView extends View {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both rings are 4 dp wide, converted to pixels with the screen density.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(stroke);
        mBackPaint.setColor(0xFFE5E8ED);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFF1E6FD9);
    }

    /**
     * 设置进度（0-100）
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped: -5 becomes 0 and 130 becomes 100.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke width because the stroke is centred on the oval
        // edge; without this it would be cut off at the padding edge.
        float half = mBackPaint.getStrokeWidth() / 2;
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mRect, mBackPaint);
        // -90 degrees is the top of the ring; progress 25 sweeps 90 degrees, ending at the
        // right-hand side.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mProgressPaint);
    }
}
