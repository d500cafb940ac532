/*
 * A single-line text button that can draw stroke lines along its edges in a chosen colour, with
 * setters that pass text, colour, size and font choices on to the TextView. onMeasure stores the
 * width and height only when the parent gives exact sizes, and onDraw draws the border lines using
 * those stored sizes. setButtonBorder stores the border type and colour and redraws. A non-empty
 * type draws the right and bottom edges, and "2D" also draws the top and left.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.branevia.futureclassroom.utils.StringUtil;

public class ButtonBorder extends AppCompatTextView {

    private String borderType;
    private int newColor;
    private int viewWidth;
    private int viewHeight;

    public ButtonBorder(Context context) {
        super(context);
    }

    public ButtonBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int height=MeasureSpec.getSize(heightMeasureSpec);
        // Only an EXACTLY spec updates the stored size. Otherwise the size from an earlier exact
        // pass is kept, or 0 if there was none, and that value is reported as measured.
        if(widthMode==MeasureSpec.EXACTLY){
            viewWidth=width;
        }
        if(heightMode==MeasureSpec.EXACTLY){
            viewHeight=height;
        }
        setMeasuredDimension(viewWidth,viewHeight);
    }

    /**
     * 初始化Button默认属性
     */
    public void initButtonBorder() {
        // With one line and an END ellipsis, text wider than the button is cut short with an
        // ellipsis instead of wrapping.
        this.setLines(1);
        this.setPadding(0, 0, 0, 0);
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setAllCaps(false);
        this.setGravity(Gravity.CENTER);
    }

    /**
     * 设置边框属性
     *
     * @param borderType 边框类型
     * @param newColor   边框新颜色
     */
    public void setButtonBorder(String borderType, int newColor) {
        this.borderType = borderType;
        this.newColor = newColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With an empty borderType no lines are drawn and only the normal text view output
        // appears.
        if (!StringUtil.isEmpty(borderType)) {
            Paint paint = new Paint();
            // The 10 px stroke is centred on each line, so along the view's own edges part of it
            // falls outside the drawn area.
            paint.setStrokeWidth(10f);
            paint.setColor(newColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            if (borderType.equals("2D")) {//上、左
                canvas.drawLine(0, 0, viewWidth, 0, paint);
                canvas.drawLine(0, 0, 0, viewHeight, paint);
            }
            // The right and bottom edges are drawn for every non-empty type, not only for "2D".
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, paint);
            canvas.drawLine(0, viewHeight, viewWidth, viewHeight, paint);
        }
        // The text is drawn after the border lines, so it paints over them where they overlap.
        super.onDraw(canvas);
    }

    /**
     * 设置Button背景色
     *
     * @param color 背景色
     */
    public void setButtonBackground(int color) {
        this.setBackgroundColor(color);
    }

    /**
     * 设置Button对应的文字
     *
     * @param text Button的文字
     */
    public void setButtonText(String text) {
        this.setText(text);
    }


    /**
     * 设置Button字体粗细
     */
    public void setButtonFontWeight(String weight) {
        // Any non-empty value other than exactly "Normal" turns on fake bold. Nothing here turns
        // it off, so a later "Normal" leaves an earlier bold in place.
        if (!StringUtil.isEmpty(weight) && !weight.equals("Normal")) {
            getPaint().setFakeBoldText(true);
        }
    }


    /**
     * 设置Button字体风格
     */
    public void setButtonFontStyle(String style) {
        //设置字体风格Italic
        if (!StringUtil.isEmpty(style) && !style.equals("Normal")) {
            // This follows the same rule as the weight: any non-empty value other than "Normal"
            // switches the paint to italic sans-serif.
            getPaint().setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        }
    }


    /**
     * 设置Button的文字颜色
     *
     * @param color 文字颜色
     */
    public void setButtonColor(Context context, int color) {
        int storageColor = color;
        setTextColor(storageColor);
    }

    /**
     * 设置Button的文字大小
     *
     * @param size 文字大小
     */
    public void setButtonTextSize(float size) {
        // The one-argument setTextSize takes the size in scaled pixels (sp).
        this.setTextSize(size);
    }


}
