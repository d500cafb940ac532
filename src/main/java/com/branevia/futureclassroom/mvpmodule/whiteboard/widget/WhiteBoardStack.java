/*
 * Keeps the shared ISketchpadDraw.attrStack and a WhiteBoardView's canvas in step: it removes
 * stack objects that an eraser rectangle hits, drops whole pages, and replays objects onto the
 * view's canvas. Replay dispatches each StyleObjAttr on its style tag to a graphics controller
 * built with sketchPad.canvas, or, for an "e" record, removes the listed ids from the stack. Each
 * reDraw first calls sketchPad.createStrokeBitmap(), then replays the matching objects in stack
 * order, so later entries paint over earlier ones, and then invalidates the view. Only the
 * one-argument constructor sets sketchPad, which every redraw reads.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.widget;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr.SavePointModel;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.ArrowCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.EraserCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.LineCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.OvalCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.PenCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.RectCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.TextCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ISketchpadDraw;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WhiteBoardStack {
    public WhiteBoardView sketchPad;
    /**
     * Scratch point list for hit-testing. eraser() replaces it with a new list for each pen, line
     * or arrow object, and getGeneratePoint appends to whichever list is current.
     */
    List<SavePointModel> generatePoint;

    public WhiteBoardStack() {
    }

    public WhiteBoardStack(WhiteBoardView sketchPad) {
        this.sketchPad = sketchPad;
    }

    /**
     * 递归取线段中点，生成用于碰撞检测的点集
     */
    private void getGeneratePoint(int StartX, int StartY, int EndX, int EndY) {
        // Segment length is truncated to int: (0,0)-(6,8) gives 10, so PieSize is 1 and that
        // segment is split.
        int distancePow = (int) Math.sqrt((Math.pow(StartX - EndX, 2) + Math.pow(StartY - EndY, 2)));
        int PieSize = distancePow / 10;
        int midPointX = (StartX + EndX) / 2;
        int midPointY = (StartY + EndY) / 2;
        // Recursion stops below length 10 or once integer halving leaves the midpoint on the
        // start point. Horizontal and vertical segments still get midpoints.
        // Example: (0,0)-(40,40) adds (20,20), (10,10), (5,5), (30,30) and others, but not the
        // midpoint of (0,0)-(5,5), whose length is 7.
        if ((StartX == midPointX && StartY == midPointY) || PieSize == 0) {
            return;
        }
        // Both halves are filled before this midpoint is appended, so points come out in
        // post-order rather than along the segment. The eraser only tests containment, so the
        // order does not matter.
        getGeneratePoint(StartX, StartY, midPointX, midPointY);
        getGeneratePoint(midPointX, midPointY, EndX, EndY);
        generatePoint.add(new SavePointModel(midPointX, midPointY));
    }

    /**
     * 擦除
     *
     * @param onEraserListener
     * @param page
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param closeUndoStack   为true时擦除后不重绘
     * @return 被擦除的对象id
     */
    public List<Integer> eraser(EraserCtl.OnEraserListener onEraserListener, int page, int left, int top, int right, int bottom, boolean closeUndoStack) {
        // Ids of removed objects, topmost first, because the stack is walked from its end.
        List<Integer> eraserId = new ArrayList<Integer>();
        Region eraser = new Region(left, top, right, bottom);
        // Walking downward keeps remove(i) from shifting any entry not yet visited, because only
        // the indices above i move.
        for (int i = ISketchpadDraw.attrStack.size() - 1; i >= 0; i--) {
            StyleObjAttr objAttr = ISketchpadDraw.attrStack.get(i);
            // The box spans the start and end points, padded by half the stroke width with integer
            // division. Start (10,20), end (50,5) and paint size 6 give left 7, top 2, right 53
            // and bottom 23.
            int paintSize = objAttr.getPaintSize() / 2;
            int objLeft = Math.min(objAttr.getStartX(), objAttr.getEndX()) - paintSize;
            int objTop = Math.min(objAttr.getStartY(), objAttr.getEndY()) - paintSize;
            int objRight = Math.max(objAttr.getStartX(), objAttr.getEndX()) + paintSize;
            int objBottom = Math.max(objAttr.getStartY(), objAttr.getEndY()) + paintSize;
            Region objectBounds = new Region(objLeft, objTop, objRight, objBottom);
            // An entry whose tag has no case here, such as "e", stays on the stack.
            switch (objAttr.getStyleTag()) {
                case "p"://画笔
                    // Pen strokes are tested only at their recorded points. Unlike lines and
                    // arrows, no midpoints are added between those points.
                    generatePoint = new LinkedList<SavePointModel>();
                    List<SavePointModel> savePoint = objAttr.getPenPoint();
                    int size = savePoint.size();
                    generatePoint.addAll(savePoint);

                    int generSize = generatePoint.size();
                    for (int j = 0; j < generSize; j++) {
                        if (eraser.contains(generatePoint.get(j).x, generatePoint.get(j).y)) {
                            // A hit on another page keeps the object, but the break below still
                            // ends the point scan for it.
                            if (objAttr.getFilePage() == page) {
                                if (onEraserListener != null) {
                                    onEraserListener.onEraser(objAttr);
                                }
                                ISketchpadDraw.attrStack.remove(i);
                                eraserId.add(objAttr.getObjId());
                            }
                            break;
                        }
                    }
                    break;
                case "t"://文本
                case "r":

                    // quickReject returning true means the eraser cannot overlap the padded box,
                    // so only overlapping objects reach the next test.
                    if (!eraser.quickReject(objLeft, objTop, objRight, objBottom)) {
                        // && binds tighter than ||, so a filled object is erased on any overlap,
                        // while an unfilled one is erased only when the eraser is not wholly
                        // inside its box. For an unfilled box (0,0,100,100), eraser (40,40,60,60)
                        // keeps it and eraser (90,40,110,60) removes it.
                        if (objAttr.isFill() && objectBounds.quickContains(left, top, right, bottom) || !objectBounds.quickContains(left, top, right, bottom)) {
                            if (objAttr.getFilePage() == page) {
                                if (onEraserListener != null) {
                                    onEraserListener.onEraser(objAttr);
                                }
                                ISketchpadDraw.attrStack.remove(i);
                                eraserId.add(objAttr.getObjId());
                            }
                        }
                    }
                    break;
                case "o":
                    // The oval inscribed in the padded box becomes a Region clipped to that box,
                    // and the iterator below walks that region's rectangles.
                    RectF rectF = new RectF(objLeft, objTop, objRight, objBottom);
                    Path mPath = new Path();
                    mPath.addOval(rectF, Path.Direction.CCW);// 圆
                    Region validateRegion = new Region();
                    validateRegion.setPath(mPath, objectBounds);
                    RegionIterator iter = new RegionIterator(validateRegion);
                    Rect r = new Rect();
                    // When the eraser lies wholly inside the box, only a filled oval is removed.
                    // Otherwise the oval goes when any of its region rectangles may overlap the
                    // eraser, so an eraser touching only a box corner outside the oval leaves it.
                    if (objectBounds.quickContains(left, top, right, bottom)) {
                        if (objAttr.isFill()) {
                            if (objAttr.getFilePage() == page) {
                                if (onEraserListener != null) {
                                    onEraserListener.onEraser(objAttr);
                                }
                                ISketchpadDraw.attrStack.remove(i);
                                eraserId.add(objAttr.getObjId());
                            }
                        }
                    } else {
                        while (iter.next(r)) {
                            if (!eraser.quickReject(r)) {
                                if (objAttr.getFilePage() == page) {
                                    if (onEraserListener != null) {
                                        onEraserListener.onEraser(objAttr);
                                    }
                                    ISketchpadDraw.attrStack.remove(i);
                                    eraserId.add(objAttr.getObjId());
                                }

                                break;
                            }
                        }
                    }
                    break;
                case "l":
                case "a":
                    generatePoint = new LinkedList<SavePointModel>();
                    int mStartX = objAttr.getStartX();
                    int mStartY = objAttr.getStartY();
                    int mStopX = objAttr.getEndX();
                    int mStopY = objAttr.getEndY();

                    // Endpoints come first, then the recursive midpoints: (0,0)-(20,0) yields
                    // (0,0), (20,0), (5,0), (15,0) and (10,0).
                    generatePoint.add(new SavePointModel(mStartX, mStartY));
                    generatePoint.add(new SavePointModel(mStopX, mStopY));
                    getGeneratePoint(mStartX, mStartY, mStopX, mStopY);
                    int generSize$ = generatePoint.size();
                    for (int j = 0; j < generSize$; j++) {
                        int pointTimerX = generatePoint.get(j).x;
                        int pointTimerY = generatePoint.get(j).y;
                        if (eraser.contains(pointTimerX, pointTimerY)) {
                            if (objAttr.getFilePage() == page) {
                                eraserId.add(objAttr.getObjId());
                                if (onEraserListener != null) {
                                    onEraserListener.onEraser(objAttr);
                                }
                                ISketchpadDraw.attrStack.remove(i);
                            }
                            break;
                        }
                    }

                    break;
            }
        }
        // There is no redraw when the caller asked for none or nothing was removed. Otherwise
        // every page is replayed, not just the erased page.
        if (!closeUndoStack&&eraserId.size() > 0) {
            reDraw();
        }
        return eraserId;
    }


    /**
     * 清除 FilePage 为 -1 的画笔
     */
    public void clearAll(boolean flushFlag) {
        for (int k = ISketchpadDraw.attrStack.size() - 1; k >= 0; k--) {
            if (ISketchpadDraw.attrStack.get(k).getFilePage() == -1) {
                ISketchpadDraw.attrStack.remove(k);
            }
        }
        // With flushFlag false, the canvas keeps showing the removed strokes until some later
        // redraw.
        if (flushFlag)
            reDraw();

    }

    /***
     * 清空指定页码画笔
     */
    public void clearPageDraw(int page, boolean postInvalidate) {

        List<Integer> undoId = new ArrayList<Integer>();
        for (int k = ISketchpadDraw.attrStack.size() - 1; k >= 0; k--) {
            if (page == ISketchpadDraw.attrStack.get(k).getFilePage()) {
                undoId.add(ISketchpadDraw.attrStack.get(k).getObjId());
                ISketchpadDraw.attrStack.remove(k);
            }
        }
        // Every object of this page has just been removed, so this replay draws nothing onto the
        // new stroke bitmap. This overload does not replay objects of other pages either.
        reDraw(page, false, true);
    }

    /**
     * 撤销 回退
     *
     * @param undoId  撤销指定的页码
     * @param isRedo
     */
    public void undoOrRollback(int undoId, boolean isRedo) {

        // This does the same removal and replay as clearPageDraw; undoId is matched against page
        // numbers, not object ids.
        List<Integer> mPageDraw = new ArrayList<Integer>();
        for (int k = ISketchpadDraw.attrStack.size() - 1; k >= 0; k--) {
            if (undoId == ISketchpadDraw.attrStack.get(k).getFilePage()) {
                mPageDraw.add(ISketchpadDraw.attrStack.get(k).getObjId());
                ISketchpadDraw.attrStack.remove(k);
            }
        }
        reDraw(undoId, false, true);
    }

    /**
     * 重置画布  所有页面
     */
    public void reDraw() {

        // Replays the whole stack in order, every page included. postInvalidate lets this run off
        // the UI thread.
        sketchPad.createStrokeBitmap();
        int size = ISketchpadDraw.attrStack.size();
        for (int i = 0; i < size; i++) {
            reTurnDraw(ISketchpadDraw.attrStack.get(i), false);
        }

        sketchPad.postInvalidate();
    }

    /**
     * 重绘指定页面的画笔
     *
     * @param page
     * @param isRedo
     * @param postInvalidate
     */
    public void reDraw(int page, boolean isRedo, boolean postInvalidate) {
        // Only entries on the given page are replayed onto the new bitmap, in stack order.
        sketchPad.createStrokeBitmap();
        int size = ISketchpadDraw.attrStack.size();
        for (int i = 0; i < size; i++) {
            if (page == ISketchpadDraw.attrStack.get(i).getFilePage()) {
                reTurnDraw(ISketchpadDraw.attrStack.get(i), isRedo);
            }
        }
        // invalidate() must run on the UI thread, while postInvalidate() can be called from any
        // thread.
        if (postInvalidate)
            sketchPad.postInvalidate();
        else
            sketchPad.invalidate();
    }

    /**
     * 数据回显
     * 根据objAttr的属性绘图
     */
    public void reTurnDraw(StyleObjAttr objAttr, boolean isRedo) {

        String drawStyle = objAttr.getStyleTag();
        // For a redo, non-erase records go back on the stack before they are drawn, so later
        // erasing and redraws see them. "e" records are applied but never stored.
        if (isRedo) {//重做
            if (!drawStyle.equals("e")) {
                ISketchpadDraw.attrStack.add(objAttr);
            }
        }
        switch (drawStyle) {

            case "l":
                // The controller is not kept: only its constructor runs, given the record and the
                // view's canvas.
                new LineCtl(objAttr, sketchPad.canvas);
                break;
            case "a":
                new ArrowCtl(objAttr, sketchPad.canvas);
                break;
            case "p":
                new PenCtl(objAttr, sketchPad.canvas);
                break;
            case "o":
                new OvalCtl(objAttr, sketchPad.canvas);
                break;
            case "r":
                new RectCtl(objAttr, sketchPad.canvas);
                break;
            case "e":
                // 单个 -1 表示清空全部
                if (objAttr.getDelObjIds() != null && objAttr.getDelObjIds().size() == 1 && objAttr.getDelObjIds().get(0) == -1) {
                    ISketchpadDraw.attrStack.clear();
                } else {
                    // Each listed id removes at most one entry, the lowest-index match. The break
                    // stops j from running on after the removal shifts the list, and ids with no
                    // match are ignored.
                    for (int i = 0; i < objAttr.getDelObjIds().size(); i++) {
                        for (int j = 0; j < ISketchpadDraw.attrStack.size(); j++) {
                            if (objAttr.getDelObjIds().get(i).equals(ISketchpadDraw.attrStack.get(j).getObjId())) {
                                ISketchpadDraw.attrStack.remove(j);
                                break;
                            }
                        }
                    }
                }
                // Rebuilds the bitmap for the erase record's page, replaying that page's remaining
                // objects without adding them to the stack again.
                reDraw(objAttr.getFilePage(), false, true);
                break;
            case "t":
                new TextCtl(objAttr, sketchPad.canvas);
                break;
        }
    }

}
