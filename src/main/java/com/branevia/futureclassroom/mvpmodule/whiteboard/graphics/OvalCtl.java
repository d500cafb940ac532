package com.branevia.futureclassroom.mvpmodule.whiteboard.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;

/**
 * <P><b>描述：</b>椭圆（填充或只画边框）: drawn, stored and restored as RectCtl does, by its bounding
 * box (top-left corner as start, bottom-right corner as end), with the style tag "o".
 */
public class OvalCtl extends RectCtl {

    /**
     * <P><b>Description：</b>用来生成椭圆，isFill为true时填充
     */
    public OvalCtl(Context context, int paintSize, int paintColor, boolean isFill) {
        super(context, paintSize, paintColor, isFill);
    }

    /**
     * <P><b>Description：</b>根据已有属性生成椭圆，canvas不为null时立即绘制
     */
    public OvalCtl(StyleObjAttr attr, Canvas canvas) {
        super(attr, canvas);
    }

    @Override
    protected void drawShape(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        canvas.drawOval(new RectF(left, top, right, bottom), paint);
    }

    @Override
    protected String styleTag() {
        return "o";
    }
}
