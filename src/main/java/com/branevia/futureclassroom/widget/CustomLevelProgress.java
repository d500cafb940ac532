/*
 * Draws a horizontal progress bar as a rounded background, a fill clipped to that background, and
 * a stroke border, and lets a touch or drag set the value. onMeasure records the exact size,
 * onDraw scales the value between minProgress and maxProgress to a fill width, and onTouchEvent
 * maps the touch x back into that range, reports it to progressListener and redraws. Colors,
 * radius and range are fields read at draw time, so their setters show on the next redraw; only
 * setProgress and touches request one.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity;

/**
 * 自定义Progress
 *
 */
public class CustomLevelProgress extends View {
    /**
     * Uses the same units as minProgress and maxProgress. It is not clamped when set from code,
     * but touch input always keeps it inside the range.
     */
    private float progress = 0;// 当前进度
    private float minProgress = 0;// 起始进度
    private float maxProgress = 100;// 总进度
    private boolean enable = true;// 是否能够触摸
    /**
     * Width and height change only when onMeasure gets an EXACTLY spec. mCircle is the corner
     * radius for both the background and the border.
     */
    private int mViewWidth, mViewHeight, mBackgroundColor, currentColor, borderColor, mCircle = 0;
    private RectF mRectFBg, mRectFCurBg, mRectFL;
    /**
     * SRC_IN keeps only the part of the fill that lands on pixels the background already covered,
     * which clips the fill to the rounded shape.
     */
    private Xfermode mXfermode;
    private Paint mProgressPaint, mLPaint;

    public CustomLevelProgress(Context context) {
        this(context, null);
    }

    public CustomLevelProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLevelProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 设置混合模式
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setFilterBitmap(false);
        mRectFBg = new RectF(2.5F, 2.5F, mViewWidth, mViewHeight);
        mRectFCurBg = new RectF(0, 0, mViewWidth, mViewHeight);
        mRectFL = new RectF();
        if (SettingActivity.Companion.getNIGHT_MODE() == 0) {
            mBackgroundColor = getResources().getColor(R.color.colorWhite);
            currentColor = getResources().getColor(R.color.colorResourceUpLoadProgress);
        } else {
            mBackgroundColor = getResources().getColor(R.color.colorResourceBody_night);
            currentColor = getResources().getColor(R.color.colorResourceUpLoadProgress_night);
        }
        borderColor = getResources().getColor(R.color.colorTransparent);
        initLPaint();
    }

    /**
     * Builds the border paint from borderColor. A 5 px stroke on a rectangle inset by 2.5 px spans
     * from the view edge to 5 px inside it, so the border is not cut off.
     */
    private void initLPaint() {
        mLPaint = new Paint(); //画笔
        mLPaint.setAntiAlias(true); //打开抗锯齿
        mLPaint.setStrokeWidth(5);  //设置边框宽度
        mLPaint.setColor(borderColor);
        mLPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setFilterBitmap(false);
    }

    /**
     * Only EXACTLY specs update the stored size. With AT_MOST or UNSPECIFIED the previous value is
     * kept, which is 0 at first, so the view needs an exact size from its parent to appear.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSize;
        }
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * Everything is drawn into an offscreen layer so that SRC_IN composites against the background
     * alone rather than whatever the canvas already holds. restoreToCount merges the layer back.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRectFBg.right = mViewWidth - 2.5F;
        mRectFBg.bottom = mViewHeight - 2.5F;
        mRectFCurBg.right = mViewWidth;
        mRectFCurBg.bottom = mViewHeight;
        int layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        // 绘制背景
        mProgressPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRectFBg, mCircle, mCircle, mProgressPaint);
        // The mode is set after the background and cleared at the end. If it stayed on the paint,
        // the next frame's background would be drawn SRC_IN onto an empty layer and vanish.
        mProgressPaint.setXfermode(mXfermode);
        // 绘制进度
        mProgressPaint.setColor(currentColor);
        // The fill width is the value's fraction of the range times the width. With min 0, max
        // 100, progress 40 and width 200, the fill ends at x = 80. Min and max must differ, since
        // their difference is the divisor.
        if (progress > 0) {
            mRectFCurBg.right = (progress - minProgress) / (maxProgress - minProgress) * mViewWidth;
        } else {
            mRectFCurBg.right = 0;
        }
        canvas.drawRoundRect(mRectFCurBg, 0, 0, mProgressPaint);
        mRectFL.set(2.5F, 2.5F, mViewWidth - 2.5F, mViewHeight - 2.5F); //矩形区域
        //绘制边框
        canvas.drawRoundRect(mRectFL, mCircle, mCircle, mLPaint);//绘制矩形边框
        mProgressPaint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

    /**
     * A disabled view returns false, so onTouchEvent never runs and the event counts as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Down and move events map x linearly onto the range. With min 0, max 100 and width 200, x =
     * 50 gives 25; x at or past the right edge gives max, and x at or left of 0 gives min.
     * Returning true keeps the rest of the gesture coming, and every event, including release,
     * redraws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getX() >= mViewWidth) {
                progress = maxProgress;
            } else if (event.getX() <= 0) {
                progress = minProgress;
            } else {
                progress = (event.getX() / mViewWidth) * (maxProgress - minProgress) + minProgress;
            }
            if (progressListener != null) {
                progressListener.getProgress(progress);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getX() >= mViewWidth) {
                progress = maxProgress;
            } else if (event.getX() <= 0) {
                progress = minProgress;
            } else {
                progress = (event.getX() / mViewWidth) * (maxProgress - minProgress) + minProgress;
            }
            if (progressListener != null) {
                progressListener.getProgress(progress);
            }
        }
        invalidate();
        return true;
    }

    /**
     * 设置圆角
     *
     * @param mCircle 圆角半径
     */
    public void setCircle(int mCircle) {
        this.mCircle = mCircle;
    }

    /**
     * 设置进度条背景颜色
     */
    public void setCurBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    /**
     * 进度条颜色
     */
    public void setCurrentProjectColor(int mCurrentProjectColor) {
        this.currentColor = mCurrentProjectColor;
    }

    /**
     * 进度条边框颜色
     */
    public void setBorderColor(int borderColor) {
        // borderColor is read only when the paint is built, so the paint is rebuilt to pick it up.
        this.borderColor = borderColor;
        initLPaint();
    }

    /**
     * 是否能够触摸
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 起始进度
     */
    public void setMinProgress(float minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * 终点进度
     */
    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * 当前进度
     */
    public void setProgress(float progress) {
        // Sets the value without notifying progressListener, which hears only touch-driven
        // changes.
        this.progress = progress;
        invalidate();
    }

    public ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void getProgress(float progress);
    }
}
