/*
 * Rectangle eraser: dragging shows a dashed selection box, and on release the objects inside it
 * are erased. The constructor used decides the target: the first keeps a WhiteBoardStack for
 * document annotations, and the second keeps a WhiteBoardView whose objStack is used, with a flag
 * for interactive mode. touchUp passes the box's integer bounds to that stack's eraser method,
 * keeps the returned id list, and fills an "e" record in eraserAttr. When the send condition
 * holds, that record is posted on EventBus as an AnnotationDataEvent.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.branevia.futureclassroom.mvpmodule.pdf.eventbean.AnnotationDataEvent;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ASketchpadDraw;
import com.branevia.futureclassroom.mvpmodule.whiteboard.widget.WhiteBoardStack;
import com.branevia.futureclassroom.mvpmodule.whiteboard.widget.WhiteBoardView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <P><b>描述：</b>橡皮擦
 */
public class EraserCtl extends ASketchpadDraw {

    private Paint mPaint = new Paint();
    private float startx = 0, starty = 0;
    private RectF rect;
    private Context context;
    private OnEraserListener mListener;
    /**
     * Stroke width for the dashed outline, which alternates 6 units drawn with 5 units skipped.
     */
    private static final int ERASER_PAINT_SIZE = 3;
    private WhiteBoardStack stack;
    private WhiteBoardView view;
    private StyleObjAttr eraserAttr = new StyleObjAttr();
    /**
     * Ids returned by the most recent erase call; it is replaced on each touchUp.
     */
    List<Integer> eraser = new ArrayList<>();
    private boolean isMutual;
    private boolean isDocAnnotation;

    public EraserCtl(Context context, WhiteBoardStack stack,OnEraserListener mListener, boolean isDocAnnotation) {
        rect = new RectF();
        this.context = context;
        this.stack = stack;
        this.mListener = mListener;
        this.isDocAnnotation = isDocAnnotation;

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(new DashPathEffect(new float[]{6, 5}, 0));
        mPaint.setStrokeWidth(ERASER_PAINT_SIZE);
    }

    public EraserCtl(Context context, WhiteBoardView view, OnEraserListener mListener, boolean isMutual) {
        rect = new RectF();
        this.context = context;
        this.view = view;
        this.mListener = mListener;
        this.isMutual = isMutual;

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(new DashPathEffect(new float[]{6, 5}, 0));
        mPaint.setStrokeWidth(ERASER_PAINT_SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawRect(rect, mPaint);
        }
    }

    @Override
    public boolean hasDraw() {
        //橡皮擦不用返回值控制执行
        return false;
    }

    @Override
    public void touchDown(float x, float y) {
        startx = x;
        starty = y;
    }

    @Override
    public void touchMove(float x, float y) {
        // min/max keeps the box's left and top no larger than its right and bottom in whichever
        // direction the finger drags.
        rect.left = Math.min(startx, x);
        rect.top = Math.min(starty, y);
        rect.right = Math.max(startx, x);
        rect.bottom = Math.max(starty, y);
    }

    @Override
    public void touchUp(float x, float y, int filePage, int fileAttrId) {
        // The record stores the raw start and end points; only the bounds passed to the erase call
        // are sorted.
        eraserAttr.setStartPoint(startx, starty);
        eraserAttr.setEndPoint(x, y);
        if (isDocAnnotation) {
            //当为批注时
            eraser = stack.eraser(mListener, filePage, (int) Math.min(startx, x), (int) Math.min(starty, y),
                    (int) Math.max(startx, x), (int) Math.max(starty, y),true);
        } else {
            eraser = view.objStack.eraser(mListener, filePage, (int) Math.min(startx, x), (int) Math.min(starty, y),
                    (int) Math.max(startx, x), (int) Math.max(starty, y),false);
        }
        eraserAttr.setfId(fileAttrId);
        eraserAttr.setFilePage(filePage);
        eraserAttr.setStyleTag("e");
        //批注且擦除对象不为空时，或互动模式时，发送数据
        if (eraser != null && eraser.size() > 0 && isDocAnnotation || isMutual) {
            sendData(eraser);
        }
    }

    private void sendData(List<Integer> list) {
        // The erased ids are attached just before posting, and the event is labelled
        // "PdfActivity".
        eraserAttr.setDelObjIds(list);
        EventBus.getDefault().post(new AnnotationDataEvent("PdfActivity", eraserAttr));
    }

    /**
     * Callback handed straight through to the stack's eraser call together with the page and
     * bounds.
     */
    public interface OnEraserListener {
        public void onEraser(StyleObjAttr eraser);
    }
}
