/*
 * Draws a rectangle on a whiteboard canvas from a touch gesture, or replays one from a saved
 * StyleObjAttr. During a gesture, touchDown puts both corners at the finger, touchMove moves only
 * the end corner, and touchUp fixes the end corner. If the box has area, touchUp also records the
 * normalised corners, page and ids into rectAttr and adds it to attrStack. draw orders the two
 * corners with min and max, so a drag in any direction gives a valid box, then passes it to
 * drawShape, which a subclass may override together with styleTag.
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
 * <P><b>描述：</b>矩形（填充或只画边框）
 */
public class RectCtl extends ASketchpadDraw {

    private Paint mPaint = new Paint();
    /**
     * Start is the touch-down point and end follows the finger; the two are not ordered, so end
     * may lie left of or above start.
     */
    private float startx = 0, starty = 0, endx = 0, endy = 0;
    private Context context;
    private boolean hasDrawn = false;
    /**
     * Gets colour, size and fill from the touch-based constructor, and gets corners, page and ids
     * in touchUp, before it goes onto attrStack.
     */
    private StyleObjAttr rectAttr = new StyleObjAttr();

    /**
     * <P><b>Description：</b>用来生成矩形，isFill为true时填充
     */
    public RectCtl(Context context, int paintSize, int paintColor, boolean isFill) {
        this.context = context;
        initPaint(paintSize, paintColor, isFill);

        rectAttr.setPaintColor(paintColor);
        rectAttr.setPaintSize(paintSize);
        rectAttr.setFill(isFill);
    }

    /**
     * <P><b>Description：</b>根据已有属性生成矩形，canvas不为null时立即绘制
     */
    public RectCtl(StyleObjAttr attr, Canvas canvas) {
        // Replay path: the paint always comes from the saved attributes, but the corners are
        // loaded, and the shape drawn, only when a canvas is given.
        initPaint(attr.getPaintSize(), attr.getPaintColor(), attr.isFill());

        if (canvas != null) {
            startx = attr.getStartX();
            starty = attr.getStartY();
            endx = attr.getEndX();
            endy = attr.getEndY();
            draw(canvas);
        }
    }

    private void initPaint(int paintSize, int paintColor, boolean isFill) {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(paintColor);
        // FILL paints the inside; STROKE draws only the outline, with paintSize as its thickness.
        mPaint.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(paintSize);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            // Example: start (50, 80) and end (10, 20) give left 10, top 20, right 50, bottom 80.
            drawShape(canvas, Math.min(startx, endx), Math.min(starty, endy),
                    Math.max(startx, endx), Math.max(starty, endy), mPaint);
        }
    }

    /** The shape in its bounding box: a rectangle here, an oval in OvalCtl. */
    protected void drawShape(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /** The style tag stored with the shape: "r" for a rectangle, "o" for an oval. */
    protected String styleTag() {
        return "r";
    }

    @Override
    public boolean hasDraw() {
        return hasDrawn;
    }

    @Override
    public void touchDown(float x, float y) {
        // Both corners start at the same point, so a draw before any move gives an empty box
        // rather than one from an earlier gesture.
        startx = x;
        starty = y;
        endx = x;
        endy = y;
    }

    @Override
    public void touchMove(float x, float y) {
        endx = x;
        endy = y;
    }

    /**
     * A rectangle counts as drawn only when it has both a width and a height. It is stored with
     * its top-left corner as start and its bottom-right corner as end.
     */
    @Override
    public void touchUp(float x, float y, int filePage, int fileAttrId) {
        endx = x;
        endy = y;
        // Example: a tap, or a flat drag from (10, 10) to (40, 10), leaves starty equal to endy,
        // so nothing is recorded and hasDraw keeps its earlier value.
        if (startx != endx && starty != endy) {
            hasDrawn = true;

            rectAttr.setRectPoint(Math.min(startx, endx), Math.min(starty, endy),
                    Math.max(startx, endx), Math.max(starty, endy));
            rectAttr.setFilePage(filePage);
            rectAttr.setfId(fileAttrId);
            rectAttr.setStyleTag(styleTag());
            rectAttr.setObjId(BytesUtil.generateGeId(PdfUtil.getAnnotationAttrId()));
            attrStack.add(rectAttr);
        }
    }
}
