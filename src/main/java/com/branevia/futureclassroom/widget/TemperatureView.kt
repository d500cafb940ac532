/*
 * A TextView subclass that, on construction, reads its styled attributes and sets up a white
 * stroke Paint and a Rect, then logs layout and size changes. Measuring and drawing are left to
 * AppCompatTextView.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.utils.logI

class TemperatureView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attributes, defStyleAttr) {
    private var mRect: Rect? = null
    private var mPaint: Paint? = null

    init {
        // attributes must be non-null, as when inflated from XML; constructing the view in code
        // with no AttributeSet throws here.
        getAttrs(context, attributes!!)
        initView()
    }

    /**
     * Obtains the TemperatureView styleable, reads no values, and recycles the TypedArray, as each
     * obtain requires.
     */
    private fun getAttrs(context: Context, attributes: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.TemperatureView)

        typedArray.recycle()
    }

    /**
     * A white, anti-aliased, stroke-only paint.
     */
    private fun initView() {
        //画笔
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint!!.isAntiAlias = true
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.color = context.resources.getColor(R.color.colorWhite)

        //矩形
        mRect = Rect()
    }

    /**
     * The size comes from super; the text-width measurement does not affect it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mPaint?.measureText("c")
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        logI(
                "jfieffeesfef",
                "==onLayout=" + getWidth() + "===" + changed + "==" + left + "==" + top + "===" + right + "==" + bottom
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        logI("jfieffeesfef", "==onSizeChanged=$w====$h===$oldw====$oldh")
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default, and UNSPECIFIED keeps the default.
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
     * Drawing is left unchanged to the TextView.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }
}
