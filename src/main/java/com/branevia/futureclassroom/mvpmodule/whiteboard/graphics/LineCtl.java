/*
 * A straight-line tool for the whiteboard. It follows one touch gesture, draws the segment from
 * the down point to the current point, and on release records the segment as an annotation.
 * touchDown sets both ends plus the start attribute, touchMove moves only the end, and touchUp
 * fills lineAttr and pushes it onto attrStack if the line has length. The second constructor
 * redraws a stored line from its attributes straight away.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.branevia.futureclassroom.mvpmodule.pdf.utils.PdfUtil;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ASketchpadDraw;
import com.branevia.futureclassroom.utils.BytesUtil;

/**
 * <P><b>描述：</b>直线
 */
public class LineCtl extends ASketchpadDraw {

    private Paint mPaint = new Paint();
    /**
     * Live endpoints as floats; draw uses them, so a redraw during a move shows the segment up to
     * the latest point.
     */
    private float startx = 0, starty = 0, endx = 0, endy = 0;
    private Context context;
    private boolean hasDrawn = false;
    /**
     * One attribute object per instance, filled in as the gesture ends.
     */
    private StyleObjAttr lineAttr = new StyleObjAttr();

    /**
     * <P><b>Description：</b>用来生成直线
     */
    public LineCtl(Context context, int paintSize, int paintColor) {
        this.context = context;
        initPaint(paintSize, paintColor);

        lineAttr.setPaintColor(paintColor);
        lineAttr.setPaintSize(paintSize);
    }

    /**
     * <P><b>Description：</b>根据已有属性生成直线，canvas不为null时立即绘制
     */
    public LineCtl(StyleObjAttr attr, Canvas canvas) {
        initPaint(attr.getPaintSize(), attr.getPaintColor());

        if (canvas != null) {
            // Endpoints come from the stored ints, so a restored line sits at whole-pixel
            // positions.
            startx = attr.getStartX();
            starty = attr.getStartY();
            endx = attr.getEndX();
            endy = attr.getEndY();
            draw(canvas);
        }
    }

    private void initPaint(int paintSize, int paintColor) {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(paintColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(paintSize);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawLine(startx, starty, endx, endy, mPaint);
        }
    }

    @Override
    public boolean hasDraw() {
        return hasDrawn;
    }

    @Override
    public void touchDown(float x, float y) {
        startx = x;
        starty = y;
        // Setting the end equal to the start keeps a draw before any move from showing an end left
        // over from an earlier gesture.
        endx = x;
        endy = y;

        lineAttr.setStartX(x);
        lineAttr.setStartY(y);
    }

    @Override
    public void touchMove(float x, float y) {
        endx = x;
        endy = y;
    }

    /**
     * A line counts as drawn only when its end differs from its start.
     */
    @Override
    public void touchUp(float x, float y, int filePage, int fileAttrId) {
        endx = x;
        endy = y;
        // Compares the float values, so a release a fraction of a pixel away still counts. For
        // example, a start x of 10.2 and an end x of 10.5 both store as 10.
        if (startx != endx || starty != endy) {
            hasDrawn = true;

            lineAttr.setEndX(x);
            lineAttr.setEndY(y);
            lineAttr.setFilePage(filePage);
            lineAttr.setfId(fileAttrId);
            lineAttr.setStyleTag("l");
            // The object id is set only for a line that counts as drawn.
            lineAttr.setObjId(BytesUtil.generateGeId(PdfUtil.getAnnotationAttrId()));
            // The stack receives lineAttr itself, not a copy.
            attrStack.add(lineAttr);
        }
    }
}
