/*
 * Draws a straight arrow: a stroked shaft from the start point to the end point, with a filled
 * triangular head at the end. When drawn by hand, touchDown, touchMove and touchUp update the
 * coordinates and draw renders them, so each redraw during a drag follows the latest point. When
 * replayed, the second constructor copies colour, size and points from a stored StyleObjAttr and
 * paints at once if given a canvas. On release, the finished arrow is recorded in arrowAttr and
 * pushed onto attrStack. setArrowPath works out the head's size from the paint size and uses
 * rotateVec to find its two back corners.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.branevia.futureclassroom.mvpmodule.pdf.utils.PdfUtil;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ASketchpadDraw;
import com.branevia.futureclassroom.utils.BytesUtil;

/**
 * <P><b>描述：</b>箭头画笔
 */
public class ArrowCtl extends ASketchpadDraw {

    /**
     * Reused for every head; setArrowPath resets it before each rebuild.
     */
    private Path arrowPath;
    /**
     * Stroke paint for the shaft; mArrowPaint below uses FILL so the head is solid.
     */
    private Paint mPaint = new Paint();
    private Paint mArrowPaint = new Paint();
    private float startx = 0, starty = 0, endx = 0, endy = 0;
    private Context context;
    /**
     * Becomes true only in touchUp, when the finished stroke has a nonzero horizontal extent.
     */
    private boolean hasDrawn = false;
    private StyleObjAttr arrowAttr = new StyleObjAttr();

    /**
     * <P><b>Description：</b>用来生成箭头
     */
    public ArrowCtl(Context context, int paintSize, int paintColor) {
        this.context = context;
        arrowPath = new Path();

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(paintColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(paintSize);

        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setDither(true);
        mArrowPaint.setColor(paintColor);
        mArrowPaint.setStyle(Paint.Style.FILL);
        mArrowPaint.setStrokeJoin(Paint.Join.ROUND);
        mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
        mArrowPaint.setStrokeWidth(paintSize);

        arrowAttr.setPaintColor(paintColor);
        arrowAttr.setPaintSize(paintSize);
    }

    /**
     * <P><b>Description：</b>根据已有属性生成箭头，canvas不为null时立即绘制
     */
    public ArrowCtl(StyleObjAttr attr, Canvas canvas) {
        arrowPath = new Path();

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(attr.getPaintColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(attr.getPaintSize());

        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setDither(true);
        mArrowPaint.setColor(attr.getPaintColor());
        mArrowPaint.setStyle(Paint.Style.FILL);
        mArrowPaint.setStrokeJoin(Paint.Join.ROUND);
        mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
        mArrowPaint.setStrokeWidth(attr.getPaintSize());

        arrowAttr.setPaintColor(attr.getPaintColor());
        arrowAttr.setPaintSize(attr.getPaintSize());

        if (canvas != null) {
            // A replay takes all four coordinates from the record, so the head is built from the
            // stored points.
            setPoint(attr.getStartX(), attr.getStartY(), attr.getEndX(), attr.getEndY());

            canvas.drawLine(startx, starty, endx, endy, mPaint);
            setArrowPath();
            canvas.drawPath(arrowPath, mArrowPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {

            // The head is rebuilt on every call, so it always matches the current end point.
            canvas.drawLine(startx, starty, endx, endy, mPaint);
            setArrowPath();
            canvas.drawPath(arrowPath, mArrowPaint);
        }
    }

    @Override
    public boolean hasDraw() {
        return hasDrawn;
    }

    @Override
    public void touchDown(float x, float y) {
        // End is collapsed onto start, so the shaft has zero length until the first move.
        startx = x;
        starty = y;
        endx = x;
        endy = y;

        // Only the start is recorded here; the end and the other fields are filled in at touchUp.
        arrowAttr.setStartX(x);
        arrowAttr.setStartY(y);
    }

    @Override
    public void touchMove(float x, float y) {
        endx = x;
        endy = y;
    }

    @Override
    public void touchUp(float x, float y, int filePage, int fileAttrId) {
        endx = x;
        endy = y;
        // Only horizontal movement is tested, so a purely vertical drag is not recorded and
        // hasDrawn stays false.
        if (startx - endx != 0) {
            hasDrawn = true;

            arrowAttr.setEndX(x);
            arrowAttr.setEndY(y);
            arrowAttr.setFilePage(filePage);
            arrowAttr.setfId(fileAttrId);
            arrowAttr.setStyleTag("a");
            arrowAttr.setObjId(BytesUtil.generateGeId(PdfUtil.getAnnotationAttrId()));
            attrStack.add(arrowAttr);
        }
    }

    /**
     * <P><b>Description：</b>画箭头
     */
    public void setArrowPath() {
        double ap_angle;//箭头的角度
        double ap_length;//箭头长
        double ap_width;//箭头宽
        // Each size keeps a width/length ratio of 0.75, so the head's shape never changes and only
        // its scale does: 54 by 40.5 at size 10, 90 by 67.5 at size 15, and 18 by 13.5 otherwise.
        if (arrowAttr.getPaintSize() == 10) {
            ap_length = 54;//箭头长
            ap_width = 40.5;//箭头宽
        } else if (arrowAttr.getPaintSize() == 15) {
            ap_length = 90;
            ap_width = 67.5;
        } else {
            ap_length = 18;
            ap_width = 13.5;
        }
        // For the default 18 by 13.5, the angle is atan(0.75), about 36.87 degrees, and the side
        // length becomes 22.5; the same steps give 67.5 at size 10 and 112.5 at size 15.
        ap_angle = Math.atan(ap_width / ap_length);
        ap_length = Math.sqrt((ap_width * ap_width + ap_length * ap_length));

        // Worked case: for a shaft from (0,0) to (100,0) at the default size, left comes out as
        // (18,13.5) and right as (18,-13.5), which places the corners at (82,-13.5) and (82,13.5)
        // behind the tip.
        double[] left = rotateVec(endx - startx, endy - starty, ap_angle, ap_length);
        double[] right = rotateVec(endx - startx, endy - starty, -ap_angle, ap_length);
        double leftx = endx - left[0];//箭头左端横坐标
        double lefty = endy - left[1];//箭头左端纵坐标
        double rightx = endx - right[0];//箭头右端横坐标
        double righty = endy - right[1];//箭头右端纵坐标
        arrowPath.reset();
        arrowPath.moveTo(endx, endy);
        // The int casts drop the fraction of each corner, so -13.5 is drawn at -13.
        arrowPath.lineTo((int) leftx, (int) lefty);
        arrowPath.lineTo((int) rightx, (int) righty);
        arrowPath.close();
    }

    /**
     * Rotates (px,py) by ang radians using the standard 2D rotation, then rescales the result to
     * length l, so the output does not depend on the length of the input.
     */
    private double[] rotateVec(float px, float py, double ang, double l) {
        double mPosx = px * Math.cos(ang) - py * Math.sin(ang);
        double mPosy = px * Math.sin(ang) + py * Math.cos(ang);

        double ll = Math.sqrt((mPosx * mPosx + mPosy * mPosy));

        double[] arra = new double[2];
        arra[0] = mPosx / ll * l;
        arra[1] = mPosy / ll * l;
        return arra;
    }

    private void setPoint(float startx, float starty, float endx, float endy) {
        this.startx = startx;
        this.starty = starty;
        this.endx = endx;
        this.endy = endy;

    }
}
