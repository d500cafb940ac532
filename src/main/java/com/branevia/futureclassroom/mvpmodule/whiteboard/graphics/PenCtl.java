/*
 * A freehand pen tool that builds a smoothed Path from a touch gesture. It keeps the raw points as
 * whole pixels in penAttr and, on release, records the stroke with its bounding box. The restoring
 * constructor replays the stored points through touchDown and touchMove to rebuild the same curve,
 * then draws it once onto the given canvas. touchDown resets both the path and the point list, so
 * each instance holds only its latest gesture.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.branevia.futureclassroom.mvpmodule.pdf.utils.PdfUtil;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr.SavePointModel;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ASketchpadDraw;
import com.branevia.futureclassroom.utils.BytesUtil;

import java.util.List;

/**
 * <P><b>描述：</b>自由画笔
 */
public class PenCtl extends ASketchpadDraw {

    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    /**
     * The previous touch point, used as the control point of the next quadratic segment.
     */
    private float lastX = 0, lastY = 0;
    private Context context;
    private boolean hasDrawn = false;
    private StyleObjAttr penAttr = new StyleObjAttr();

    /**
     * <P><b>Description：</b>用来生成画笔
     */
    public PenCtl(Context context, int paintSize, int paintColor) {
        this.context = context;
        initPaint(paintSize, paintColor);

        penAttr.setPaintColor(paintColor);
        penAttr.setPaintSize(paintSize);
    }

    /**
     * <P><b>Description：</b>根据已有属性生成画笔轨迹，canvas不为null时立即绘制
     */
    public PenCtl(StyleObjAttr attr, Canvas canvas) {
        initPaint(attr.getPaintSize(), attr.getPaintColor());

        List<SavePointModel> points = attr.getPenPoint();
        // With no stored points, nothing is replayed and the path stays empty.
        if (canvas != null && points.size() > 0) {
            // The replay appends to this instance's own penAttr, not to attr.
            touchDown(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                touchMove(points.get(i).x, points.get(i).y);
            }
            // Ends the curve at the last point, as touchUp does, because the quadratic segments
            // stop at midpoints.
            mPath.lineTo(lastX, lastY);
            canvas.drawPath(mPath, mPaint);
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
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean hasDraw() {
        return hasDrawn;
    }

    @Override
    public void touchDown(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        // Clearing drops the points of any earlier gesture on this instance; the first point is
        // stored truncated to int.
        penAttr.getPenPoint().clear();
        penAttr.getPenPoint().add(new SavePointModel((int) x, (int) y));
    }

    /**
     * Each move curves through the midpoint between the previous and the new point, which smooths
     * the stroke.
     */
    @Override
    public void touchMove(float x, float y) {
        // With the last point at (0,0) and a new point at (10,4), the segment uses (0,0) as its
        // control and ends at (5,2). The path stays half a step behind the finger until touchUp
        // draws to it.
        mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
        penAttr.getPenPoint().add(new SavePointModel((int) x, (int) y));
    }

    /**
     * A stroke counts as drawn only when it went through at least two distinct points. Then its
     * bounds, page, file id, tag and a new object id are filled in and it is pushed onto attrStack.
     */
    @Override
    public void touchUp(float x, float y, int filePage, int fileAttrId) {
        mPath.lineTo(x, y);
        List<SavePointModel> points = penAttr.getPenPoint();
        // Adds the release point unless it matches the last stored point after truncation, so a
        // release exactly where the last move ended is not stored twice.
        if (points.isEmpty() || points.get(points.size() - 1).x != (int) x || points.get(points.size() - 1).y != (int) y) {
            points.add(new SavePointModel((int) x, (int) y));
        }
        // A tap stays at one point and is not recorded. A down at (3,3) and a release at (3.6,3.2)
        // both truncate to (3,3).
        if (points.size() >= 2) {
            hasDrawn = true;

            // Starting from the extremes lets the first point set all four bounds. Points (5,9)
            // and (2,12) give left 2, top 9, right 5 and bottom 12.
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
            for (SavePointModel point : points) {
                left = Math.min(left, point.x);
                top = Math.min(top, point.y);
                right = Math.max(right, point.x);
                bottom = Math.max(bottom, point.y);
            }
            // The bounds are already ints, so setRectPoint's cast back from float leaves
            // pixel-sized values unchanged.
            penAttr.setRectPoint(left, top, right, bottom);
            penAttr.setFilePage(filePage);
            penAttr.setfId(fileAttrId);
            penAttr.setStyleTag("p");
            penAttr.setObjId(BytesUtil.generateGeId(PdfUtil.getAnnotationAttrId()));
            // As in LineCtl, penAttr itself is pushed, together with its live point list.
            attrStack.add(penAttr);
        }
    }
}
