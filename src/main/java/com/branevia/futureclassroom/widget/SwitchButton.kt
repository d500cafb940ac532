/*
 * Draws a two-state toggle whose thumb's left edge, frontRectLeft, moves between minLeft and
 * maxLeft, while the track blends from the close color to the open color by overlaying the open
 * color at shadeAlpha. A touch down records the start X, a move drags the thumb from
 * frontRectLeftBegin, and an up picks a side, or flips it for a tap, then moveToDest animates
 * there. When the animation ends, opened is set and the OnSwitchListener is called. initDrawingVal
 * builds the geometry from the measured size and snaps the thumb to the end that opened names; it
 * runs on every measure and every setOpen. Colors follow the night-mode flag at construction and
 * on applySkin, and opened survives state save and restore inside a Bundle.
 */
package com.branevia.futureclassroom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.utils.logI
import skin.support.widget.SkinCompatSupportable

class SwitchButton @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(mContext, attrs, defStyleAttr),SkinCompatSupportable {

    //关闭时的背景色
    private var closeColor = 0
    //打开时的背景色
    private var openColor = 0

    /**
     * One Paint serves every shape. Setting color also replaces alpha with the color's own alpha,
     * so each draw must set alpha after color.
     */
    private val paint: Paint = Paint()
    /**
     * frontRect holds the thumb and is then reused for the grip bar, while backRect covers the
     * whole view. Both are built in initDrawingVal, and onDraw dereferences them with !!, so
     * measuring must come before drawing.
     */
    private var frontRect: Rect? = null
    private var backRect: Rect? = null

    /**
     * Float copies of the Rects, needed for drawRoundRect.
     */
    private var frontCircleRect: RectF? = null
    private var backCircleRect: RectF? = null

    //是否打开
    private var opened = false

    //阴影部分透明度，打开为255,关闭为0
    private var shadeAlpha = 0
    //手指滑动距离
    private var diffX = 0
    //手指滑动时移动的坐标
    private var eventLastX = 0
    //手指按下时坐标
    private var eventStartX = 0

    //开始拖动时mFrontRectLeft
    private var frontRectLeftBegin = RIM_SIZE
    //手指拖动时不断改变
    private var frontRectLeft = 0


    /**
     * Bounds for frontRectLeft; the thumb rests at minLeft when closed and at maxLeft when open.
     */
    private var minLeft = 0
    private var maxLeft = 0
    //开关形状
    private var shape = 0
    /**
     * When true, onTouchEvent hands events to View, so dragging is ignored and the click listener
     * from setDisableUserOperationsAndClickListener gets the tap.
     */
    private var isDisableUserOperations: Boolean = false
    //回调
    private var mOnSwitchListener: OnSwitchListener? = null

    /**
     * With no constraint the size defaults to 280x140 px. The circle shape keeps the width at
     * least twice the height, e.g. a width of 120 and a height of 140 become 280x140.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measureDimension(280, widthMeasureSpec)
        val height = measureDimension(140, heightMeasureSpec)
        val realWidth = if (shape == SHAPE_CIRCLE && width < height) height * 2 else width
        setMeasuredDimension(realWidth, height)
        initDrawingVal()
    }

    /**
     * 初始化一些绘制时需要用到的参数
     */
    private fun initDrawingVal() {
        // In the circle branch, width is reused to hold the thumb diameter.
        var width = measuredWidth
        val height = measuredHeight
        backCircleRect = RectF()
        frontCircleRect = RectF()
        frontRect = Rect()
        backRect = Rect(0, 0, width, height)
        minLeft = RIM_SIZE
        if (shape == SHAPE_RECT) {
            // The rectangular thumb is half the view wide, so at maxLeft = width/2 its right edge
            // sits RIM_SIZE inside the view.
            maxLeft = width / 2
        } else {
            // For 280x140 the diameter is 140 - 10 = 130, and maxLeft = 280 - 130 - 5 = 145, which
            // leaves a 5 px rim on the right.
            width = height - 2 * RIM_SIZE
            maxLeft = measuredWidth - width - RIM_SIZE
        }
        // Any drag position is dropped: the thumb and shade jump to the end that matches opened.
        if (opened) {
            frontRectLeft = maxLeft
            shadeAlpha = 0xff
        } else {
            frontRectLeft = minLeft
            shadeAlpha = 0
        }
        // This is the base that the next drag adds its finger offset to.
        frontRectLeftBegin = frontRectLeft
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
     * keeps the default.
     */
    private fun measureDimension(defaultSize: Int, measureSpec: Int): Int {
        var result = defaultSize
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize)
        }
        return result
    }

    /**
     * The track is painted fully in closeColor, then again in openColor at shadeAlpha, so it
     * blends as the thumb moves; the thumb is drawn in white on top.
     */
    override fun onDraw(canvas: Canvas) {
        if (shape == SHAPE_RECT) {
            paint.color = closeColor
            canvas.drawRect(backRect!!, paint)
            paint.color = openColor
            paint.alpha = shadeAlpha
            canvas.drawRect(backRect!!, paint)
            // The Kotlin indexed set calls Rect.set(left, top, right, bottom): the thumb is half
            // the width, inset RIM_SIZE top and bottom.
            frontRect!![frontRectLeft, RIM_SIZE, measuredWidth / 2 + frontRectLeft - RIM_SIZE] = measuredHeight - RIM_SIZE
            paint.color = Color.WHITE
            canvas.drawRect(frontRect!!, paint)
        } else {
            // A corner radius of half the track height turns the track ends into semicircles.
            val circleRadius = (backRect!!.height() / 2).toFloat()
            paint.color = closeColor
            backCircleRect!!.set(backRect!!)
            canvas.drawRoundRect(backCircleRect!!, circleRadius, circleRadius, paint)
            paint.color = openColor
            paint.alpha = shadeAlpha
            canvas.drawRoundRect(backCircleRect!!, circleRadius, circleRadius, paint)
            frontRect!![frontRectLeft, RIM_SIZE, frontRectLeft + backRect!!.height() - 2 * RIM_SIZE] =
                backRect!!.height() - RIM_SIZE
            frontCircleRect!!.set(frontRect!!)
            paint.color = Color.WHITE
            canvas.drawRoundRect(frontCircleRect!!, circleRadius, circleRadius, paint)
            //滑块中间的竖条
            frontRect!![frontRectLeft + frontRect!!.width() / 2 - 3, frontRect!!.height() / 3, frontRectLeft + frontRect!!.width() / 2 + 3] =
                backRect!!.height() - frontRect!!.height() / 3
            frontCircleRect!!.set(frontRect!!)
            paint.color = closeColor
            canvas.drawRect(frontCircleRect!!, paint)
            paint.color = openColor
            paint.alpha = shadeAlpha
            canvas.drawRect(frontCircleRect!!, paint)
        }
    }

    /**
     * When enabled, this returns true for every event so the view keeps getting the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        logI("jfiesfsfsfs","======ActionMasked:"+event.actionMasked)

        if (isDisableUserOperations  ) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            // Raw screen X is used; only differences between positions matter.
            MotionEvent.ACTION_DOWN -> eventStartX = event.rawX.toInt()
            MotionEvent.ACTION_MOVE -> {
                eventLastX = event.rawX.toInt()
                diffX = eventLastX - eventStartX
                // With begin 5, maxLeft 145 and a 200 px drag, newLeft is clamped to 145 and alpha
                // becomes 255. At minLeft 5, alpha is 255*5/145 = 8, not 0.
                var newLeft = frontRectLeftBegin + diffX
                if (newLeft > maxLeft) {
                    newLeft = maxLeft
                }
                if (newLeft < minLeft) {
                    newLeft = minLeft
                }
                if (newLeft in minLeft..maxLeft) {
                    frontRectLeft = newLeft
                    shadeAlpha = ( 0xff * frontRectLeft.toFloat() / maxLeft).toInt()
                    invalidateView()
                }
            }
            MotionEvent.ACTION_UP -> {
                diffX = (event.rawX - eventStartX).toInt()
                // The release point becomes the base that decides the side.
                frontRectLeftBegin = frontRectLeft
                var toOpen = false
                // With maxLeft 145, a release at left 73 opens and a release at 72 closes.
                toOpen = if (frontRectLeftBegin > maxLeft / 2) {
                    true
                } else {
                    false
                }
                // A thumb at rest sits at one end, so flipping the side choice on a tap of under 3
                // px toggles the switch.
                if (Math.abs(diffX) < 3) {
                    //手指抬起时与按下时距离太短，判断为点击事件
                    toOpen = !toOpen
                }
                moveToDest(toOpen)
            }
        }
        return true
    }

    /**
     * Lets the redraw be requested from any thread.
     */
    private fun invalidateView() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    /**
     * 点击事件监听接口，实现此接口做操作更容易理解
     */
    interface OnClickListener {
        fun onClick(view: SwitchButton?, isOpen: Boolean)
    }

    /**
     * Nothing in this class clears the flag. The switch no longer toggles itself, and the callback
     * gets the current opened value, so the caller must use setOpen to change it.
     */
    fun setDisableUserOperationsAndClickListener(clickListener: OnClickListener) {
        isDisableUserOperations = true
        setOnClickListener {
            clickListener.onClick(this, opened)
        }
    }

    /**
     * 开关状态监听接口
     */
    interface OnSwitchListener {
        fun onStatusChanged(view: SwitchButton?, isOpen: Boolean)
    }

    /**
     * Called when a slide animation ends, even if the state did not change, and from setOpen when
     * invokListener is true.
     */
    fun setOnSwitchListener(listener: OnSwitchListener) {
        mOnSwitchListener = listener
    }

    /**
     * Animates frontRectLeft over 300 ms using the same alpha formula as dragging. opened and
     * frontRectLeftBegin are committed only at the end, then the listener is told.
     */
    private fun moveToDest(toRight: Boolean) {
        logI("Jfiesfesfesfs","==="+toRight)
        val dest = if (toRight) maxLeft else minLeft
        val valueAnimator = ValueAnimator.ofInt(frontRectLeft, dest)
        valueAnimator.duration = 300
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        valueAnimator.start()
        valueAnimator.addUpdateListener { animation ->
            frontRectLeft = animation.animatedValue as Int
            shadeAlpha = (255 * frontRectLeft.toFloat() / maxLeft).toInt()
            invalidateView()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (toRight) {
                    opened = true
                    frontRectLeftBegin = maxLeft
                } else {
                    opened = false
                    frontRectLeftBegin = minLeft
                }
                mOnSwitchListener?.onStatusChanged(this@SwitchButton, opened)
            }
        })
    }

    /**
     * JvmOverloads gives Java a setOpen(boolean) form. There is no animation: initDrawingVal snaps
     * the thumb to the new end.
     */
    @JvmOverloads
    fun setOpen(isOpen: Boolean,invokListener :Boolean = false) {
        opened = isOpen
        initDrawingVal()
        invalidateView()
        if(invokListener){
            mOnSwitchListener?.onStatusChanged(this, isOpen)
        }
    }

    fun isOpen(): Boolean {
        return opened
    }

    /**
     * Only stores the shape; the geometry takes it on the next initDrawingVal, which runs from
     * onMeasure or setOpen.
     */
    fun setShapeType(shapeType: Int) {
        shape = shapeType
    }

    /**
     * The keys must match onSaveInstanceState. The thumb position follows opened on the next
     * measure.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        var stateVar = state
        if (stateVar is Bundle) {
            val bundle = stateVar
            opened = bundle.getBoolean("isOpen")
            stateVar = bundle.getParcelable<Parcelable>("instanceState")
        }
        super.onRestoreInstanceState(stateVar)
    }

    /**
     * Nests the superclass state under "instanceState" next to the open flag.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable("instanceState", super.onSaveInstanceState())
        bundle.putBoolean("isOpen", opened)
        return bundle
    }

    companion object {
        const val SHAPE_RECT = 1
        const val SHAPE_CIRCLE = 2

        private const val DEFAULT_CLOSE_COLOR = -0x2F2F30
        private const val DEFAULT_OPEN_COLOR = -0x380000

        /**
         * Gap in px between the thumb and the track edge.
         */
        private const val RIM_SIZE = 5
    }

    /**
     * This block comes after all property initializers, so its assignments are the final values. A
     * NIGHT_MODE of 1 selects the night colors.
     */
    init {
        paint.isAntiAlias = true
        if(SettingActivity.NIGHT_MODE==1){
            openColor = ContextCompat.getColor(mContext,R.color.colorSwitchBg_night)
            closeColor = ContextCompat.getColor(mContext,R.color.colorSwitchBgTwo_night)
        }else{
            openColor = ContextCompat.getColor(mContext,R.color.colorSwitchBg)
            closeColor = ContextCompat.getColor(mContext,R.color.colorSwitchBgTwo)
        }
        opened = false
        shape = SHAPE_CIRCLE//设置默认开关形状
    }

    /**
     * Re-reads the colors with the same night-mode rule, then calls invalidate(), which must run
     * on the main thread.
     */
    override fun applySkin() {
        if(SettingActivity.NIGHT_MODE==1){
            openColor = ContextCompat.getColor(mContext,R.color.colorSwitchBg_night)
            closeColor = ContextCompat.getColor(mContext,R.color.colorSwitchBgTwo_night)
        }else{
            openColor = ContextCompat.getColor(mContext,R.color.colorSwitchBg)
            closeColor = ContextCompat.getColor(mContext,R.color.colorSwitchBgTwo)
        }
        invalidate()
    }
}
