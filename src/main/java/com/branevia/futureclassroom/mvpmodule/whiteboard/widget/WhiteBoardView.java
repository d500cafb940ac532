/*
 * A custom View that holds a whiteboard bitmap and sends touch input to the drawing tool that is
 * currently selected. initialize must run first: it stores the board size, the caller's Canvas and
 * Paint, binds that Canvas to a fresh board bitmap (optionally a background centred on white) and
 * creates the first tool. Each finger-down builds a new tool from the stroke type and the static
 * colour and size. When the board is scaled, touch points are mapped into board space. On lift, or
 * when a second finger lands, the tool finishes its shape and draws it into the board bitmap
 * through that Canvas. onDraw paints the bitmap and then the tool's live preview, and EventBus
 * events hide or show the toolbar and report two-finger moves.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branevia.futureclassroom.mvpmodule.pdf.bean.PointsBean;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.MoveEvent;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.ToolbarDisplayEvent;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.ToolbarHiddenEvent;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.ArrowCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.EraserCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.LineCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.OvalCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.PenCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.RectCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.TextCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ISketchpadDraw;
import com.branevia.futureclassroom.mvpmodule.whiteboard.utils.WhiteBoardBitmapUtil;
import com.branevia.futureclassroom.mvpmodule.whiteboard.widget.PinchImageView.MathUtils;
import com.branevia.futureclassroom.utils.LogKt;

import org.greenrobot.eventbus.EventBus;

/**
 * des:白板画板
 */
public class WhiteBoardView extends View {

    /**
     * Static, so every instance shares the size from the latest initialize call. combineBitmap and
     * the touch bounds both read it.
     */
    private static int BITMAP_WIDTH;
    private static int BITMAP_HEIGHT;

    /**
     * Values accepted by setStrokeType. STYLE_MOVE builds no tool, and onDraw tests STYLE_TEXT
     * through the literal 3.
     */
    public static final int STYLE_PEN = 1;
    public static final int STYLE_ERASER = 2;
    public static final int STYLE_TEXT = 3;
    public static final int STYLE_FILL_RECT = 4;
    public static final int STYLE_RECT = 5;
    public static final int STYLE_OVAL = 6;
    public static final int STYLE_FILL_OVAL = 7;
    public static final int STYLE_LINE = 8;
    public static final int STYLE_ARROW = 9;
    public static final int STYLE_MOVE = 10;

    private int strokeType = STYLE_PEN;
    /**
     * Static and shared by all instances. It is read into each new tool by setStrokeType, and
     * recycleBitmap resets it to red.
     */
    private static int strokeColor = Color.RED;
    private static int penSize = WhiteBoardBitmapUtil.sizeSelctValue[0];
    private EraserCtl.OnEraserListener mListener;
    /**
     * When true, the newest shape attribute goes to sendData after a shape is finished.
     */
    public boolean isMutual = false;
    public long mutualSessionId;
    /**
     * Cleared when a second finger lands or several fingers move, so later moves and the final
     * lift skip the tool. Reset to true on down and on up.
     */
    private boolean isEnableDraw = true;
    /**
     * When false, onTouchEvent consumes every event and does nothing with it.
     */
    private boolean isDraw = true; // 是否可以绘画

    /**
     * Supplied by initialize or setCanvas and bound to foreBitmap by createStrokeBitmap. Finished
     * shapes are drawn into the board through it.
     */
    public Canvas canvas;
    private Bitmap foreBitmap = null; // 绘制图片
    private Bitmap bkBitmap = null; // 背景图（从外面传进来）

    private Context context;
    private boolean hasBackgroundBitmap = false;
    private Paint bitmapPaint = null;
    public WhiteBoardStack objStack = null;
    private ISketchpadDraw curTool = null;

    /**
     * A copy made with MotionEvent.obtain, because the framework reuses the delivered event object
     * after dispatch.
     */
    private MotionEvent mPreviousUpEvent;
    /**
     * Set on lift so onDraw stops drawing the tool preview once the shape is in foreBitmap. Any
     * new event clears it.
     */
    private boolean isTouchUp = false;

    //缩放
    public float scale = 1; //当前画板的缩放倍数
    public float centerX = 0; //缩放中心点相对于本view左上角的X偏移量
    public float centerY = 0; //缩放中心点相对于本view左上角的Y偏移量

    public PointsBean scaleCenterPoint;//缩放中心点
    /**
     * Board top-left in view coordinates. It is subtracted before dividing by scale when touch
     * points are mapped to board space.
     */
    private float bitmapPointX;//画板坐标点x
    private float bitmapPointY;//画板坐标点y
    /**
     * Set on each down to the scaled board's right and bottom edges. For example, width 1000,
     * scale 2 and offset 50 give vX = 2050.
     */
    private float vX;//画板右侧坐标
    private float vY;//画板底部坐标
    private PointF mLastMovePoint = new PointF();
    private PointF mLastPoint = new PointF();
    /**
     * Filled by saveScaleContext when a second finger lands.
     */
    private PointF mScaleCenter = new PointF();
    private float mScaleBase;

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters: the canvas must be stored before createStrokeBitmap binds it, and the board
     * must exist before the first tool is made. Writing the statics through this changes them for
     * all instances.
     */
    public void initialize(int width, int height, Canvas canvas, Paint paint) {
        context = getContext();
        this.BITMAP_WIDTH = width;
        this.BITMAP_HEIGHT = height;
        this.canvas = canvas;
        this.bitmapPaint = paint;
        this.objStack = new WhiteBoardStack(this);
        createStrokeBitmap();
        setStrokeType(strokeType);
    }

    /**
     * 设置互动时是否需要传消息
     */
    public void setMutual(boolean isMutual) {
        this.isMutual = isMutual;
    }

    /**
     * 设置互动的sessionID
     */
    public void setMutualSessionId(long mutualSessionId) {
        this.mutualSessionId = mutualSessionId;
    }

    /**
     * 创建绘画位图
     */
    public void createStrokeBitmap() {
        // A new bitmap is made on every call, so strokes drawn on the previous foreBitmap are not
        // carried over.
        foreBitmap = combineBitmap(); //考虑到背景图和绘画区域是分开而存在的情况
        canvas.setBitmap(foreBitmap);
    }

    /**
     * 合并背景资源与绘画区域为一张bitmap
     */
    public Bitmap combineBitmap() {
        // With no background the board starts fully transparent.
        if (bkBitmap == null) {
            return Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Config.ARGB_8888);
        } else {
            int w;
            int h;
            w = bkBitmap.getWidth();
            h = bkBitmap.getHeight();
            Bitmap bmp = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT,
                    Config.ARGB_8888); //大小与画板一致
            Canvas cv = new Canvas(bmp);

            cv.drawColor(Color.WHITE);
            // Centring uses integer division. Board 1000x800 with a 600x400 image gives left 200
            // and top 200, and an image larger than the board gets negative offsets and is
            // clipped.
            cv.drawBitmap(bkBitmap, BITMAP_WIDTH / 2 - w / 2, BITMAP_HEIGHT / 2 - h / 2, null); //居中展示
            cv.save();
            cv.restore();
            return bmp;
        }
    }

    /**
     * 设置绘画工具类型
     */
    public void setStrokeType(int type) {
        // Re-reads the static colour and size so that a tool made now uses the latest
        // setStrokeColor and setPenSize values. For STYLE_MOVE or an unknown type curTool stays as
        // it was, and touches keep going to that tool.
        strokeColor = getStrokeColor();
        penSize = getStrokeSize();
        switch (type) {
            case STYLE_PEN:
                curTool = new PenCtl(context, penSize, strokeColor);
                break;
            case STYLE_MOVE:

                break;
            case STYLE_ERASER:
                curTool = new EraserCtl(context, this, mListener, isMutual);
                break;
            case STYLE_TEXT:
                curTool = new TextCtl(context, this, strokeColor);
                break;
            case STYLE_RECT:
                curTool = new RectCtl(context, penSize, strokeColor, false);
                break;
            case STYLE_FILL_RECT:
                curTool = new RectCtl(context, penSize, strokeColor, true);
                break;
            case STYLE_OVAL:
                curTool = new OvalCtl(context, penSize, strokeColor, false);
                break;
            case STYLE_FILL_OVAL:
                curTool = new OvalCtl(context, penSize, strokeColor, true);
                break;
            case STYLE_LINE:
                curTool = new LineCtl(context, penSize, strokeColor);
                break;
            case STYLE_ARROW:
                curTool = new ArrowCtl(context, penSize, strokeColor);
                break;
        }
        this.strokeType = type;
    }

    /**
     * 绘画
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != matrix) {
            // The view canvas takes matrix as its whole transform before the board is painted at
            // its origin.
            canvas.setMatrix(matrix);
        }
        if (null != foreBitmap) {
            canvas.drawBitmap(foreBitmap, 0, 0, bitmapPaint);
        }
        // Text gets no preview here, and after a lift the preview is skipped because the shape is
        // already in foreBitmap.
        if (null != curTool && 3 != strokeType && !isTouchUp) {
            curTool.draw(canvas);
        }
    }

    private Matrix matrix = new Matrix();

    /**
     * touch相应事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only Error is caught, and the event is still reported as handled.
        try {
            if (!isDraw) {//如果是不能绘画则不触发该事件(仅仅是影响绘画区域的滑动事件)
                return true;
            }
            isTouchUp = false;
            float x = event.getX();
            float y = event.getY();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN://按下
                    EventBus.getDefault().post(new ToolbarHiddenEvent());
                    mLastPoint.set(x, y);
                    // A fresh tool per finger-down gives each stroke clean state and the current
                    // colour and size.
                    setStrokeType(this.strokeType);
                    if (scale == 1) {
                        curTool.touchDown(x, y);
                    } else {
                        // Board point = (view - offset) / scale, for example x 300, offset 100,
                        // scale 2 gives 100. At scale 1 the raw point is passed and the offset is
                        // not subtracted.
                        curTool.touchDown(x / scale - bitmapPointX / scale, y / scale - bitmapPointY / scale);
                    }
                    vX = BITMAP_WIDTH * scale + bitmapPointX;
                    vY = BITMAP_HEIGHT * scale + bitmapPointY;
                    isEnableDraw = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN://非接触的down状态
                    // getX() and getY() here read pointer 0, so the stroke in progress ends at the
                    // first finger's position when the second finger lands.
                    if (event.getPointerCount() == 2) {
                        isEnableDraw = false;
                        //计算缩放基数，保存中心点
                        saveScaleContext(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        if (scale == 1) {
                            curTool.touchUp(x, y, -1, -1);
                        } else {
                            curTool.touchUp(x / scale - bitmapPointX / scale, y / scale - bitmapPointY / scale, -1, -1);
                        }
                        if (curTool.hasDraw() && isMutual) { //判断是否需要传消息 ----提交画板数据
                            // The newest entry of the shared static attrStack is taken as the
                            // attribute of the shape just finished.
                            sendData(ISketchpadDraw.attrStack.get(ISketchpadDraw.attrStack.size() - 1), mutualSessionId);
                        }
                        // Here canvas is the board canvas field, not a view canvas, so draw
                        // commits the shape into foreBitmap. Eraser and text are left out of this
                        // commit.
                        if (!(strokeType == STYLE_ERASER || strokeType == STYLE_TEXT) && curTool.hasDraw()) {
                            curTool.draw(canvas); //图形
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        // Single-finger moves outside the board rectangle return before
                        // invalidate, so neither the tool nor the preview sees them.
                        if (vX < x || vY < y) {
                            return true;
                        }
                        if (bitmapPointX > x) {
                            return true;
                        }
                        if (bitmapPointY > y) {
                            return true;
                        }

                        if (isEnableDraw) {
                            if (scale != 1) { //计算存在缩放的情况下传入的x,y的坐标需要除以scale
                                curTool.touchMove(x / scale - bitmapPointX / scale, y / scale - bitmapPointY / scale);
                            } else {
                                curTool.touchMove(x, y);
                            }
                        }
                    } else if (event.getPointerCount() == 2) {
                        isEnableDraw = false;
                        // Negated first-pointer coordinates are truncated to int, so x 120.7 is
                        // posted as -120.
                        EventBus.getDefault().post(new MoveEvent((int) -x, (int) -y));
                    } else {
                        isEnableDraw = false;
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    EventBus.getDefault().post(new ToolbarDisplayEvent());
                    // Copied so the event stays usable after dispatch returns.
                    mPreviousUpEvent = MotionEvent.obtain(event);
                    if (isEnableDraw) {
                        if (scale == 1) {
                            curTool.touchUp(x, y, -1, -1);
                        } else {
                            curTool.touchUp(x / scale - bitmapPointX / scale, y / scale - bitmapPointY / scale, -1, -1);
                        }
                        if (curTool.hasDraw() && isMutual) {
                            sendData(ISketchpadDraw.attrStack.get(ISketchpadDraw.attrStack.size() - 1), mutualSessionId);
                        }
                        if (!(strokeType == STYLE_ERASER || strokeType == STYLE_TEXT) && curTool.hasDraw()) {
                            curTool.draw(canvas);
                        }
                    }
                    // With isTouchUp set, the redraw shows only the committed bitmap.
                    isTouchUp = true;
                    isEnableDraw = true;
                    invalidate();
                    break;
                default:
                    break;
            }
        } catch (Error e) {
            e.fillInStackTrace();
        }
        return true;
    }

    /**
     * 保存当前的中心点位置
     */
    private void saveScaleContext(float x0, float y0, float x1, float y1) {
        // Matrix x-scale divided by finger distance: scale 1 with fingers 200 px apart gives
        // 0.005.
        float s = MathUtils.getMatrixScale(matrix)[0] / MathUtils.getDistance(x0, y0, x1, y1);
        mScaleBase = s;

        // The midpoint between the fingers is mapped through the inverse of matrix, giving the
        // point in untransformed coordinates.
        float[] point = MathUtils.inverseMatrixPoint(MathUtils.getCenterPoint(x0, y0, x1, y1), matrix);
        mScaleCenter.set(point[0], point[1]);
    }

    /**
     * 判断是否是双击
     */
    private boolean isConsideredDoubleTap(MotionEvent firstEvent, MotionEvent secondEvent) {
        //双击轻敲之间的最大时宽
        if (secondEvent.getEventTime() - firstEvent.getEventTime() > 200) {
            return false;
        }

        // Coordinates are truncated before subtracting. A squared distance under 500 means about
        // 22 px, and taps more than 200 ms apart never count as a double tap.
        int deltaX = (int) firstEvent.getX() - (int) secondEvent.getX();
        int deltaY = (int) firstEvent.getY() - (int) secondEvent.getY();
        int i = deltaX * deltaX + deltaY * deltaY;
        LogKt.logE("pds", "误触值：" + i);
        return (deltaX * deltaX + deltaY * deltaY < 500);
    }


    /**
     * 设置背景是否能绘图
     */
    public void setDrawStrokeEnable(boolean b) {
        // Applies from the next touch event on.
        isDraw = b;
    }

    /**
     * 设置绘画笔触宽度
     */
    public void setPenSize(int size) {
        // Static, so it changes every instance, and it reaches a tool only when setStrokeType next
        // runs, normally on the next finger-down.
        penSize = size;
    }

    /**
     * 设置绘画笔触颜色
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /**
     * 获取绘画笔触宽度
     */
    public int getStrokeSize() {
        return penSize;
    }

    /**
     * 获取绘画笔触颜色
     */
    public static int getStrokeColor() {
        return strokeColor;
    }

    /**
     * 判断背景图是否存在
     */
    public boolean isHasBackgroundBitmap() {
        return hasBackgroundBitmap;
    }

    /**
     * 设置绘画背景图
     */
    public void setBkBitmap(Bitmap bkBitmap) {
        // Compared by reference. A different bitmap rebuilds foreBitmap, which clears existing
        // strokes.
        if (this.bkBitmap != bkBitmap) {
            this.bkBitmap = bkBitmap;
            createStrokeBitmap();
            hasBackgroundBitmap = true;
        }
    }

    /**
     * 设置Touch的有效性
     */
    public static void requestFocus(View mView) {
        // A null view is ignored. Focusable-in-touch-mode lets requestFocus succeed while the user
        // is touching the screen.
        if (mView != null) {
            mView.setFocusable(true);
            mView.setFocusableInTouchMode(true);
            mView.requestFocus();
        }
    }

    public void sendData(StyleObjAttr info, long sessionId) {
        // A session id of 0 ends the call before the attribute is read.
        if (0 == sessionId) {
            return;
        }
        if (info.getStyleTag().equals("e")) {

            if (null != info.getDelObjIds() && 0 == info.getDelObjIds().size()) {
            }
        }
    }

    /**
     * 释放对象内存
     */
    public void recycleBitmap() {
        // After this canvas is null, so touch commits and createStrokeBitmap need a new canvas
        // from initialize or setCanvas first.
        if (canvas != null) {
            canvas = null;
        }
        // The background came from the caller, so only the reference is dropped, while foreBitmap,
        // made here, is recycled.
        if (bkBitmap != null) {
            bkBitmap = null;
        }
        if (foreBitmap != null) {
            foreBitmap.recycle();
            foreBitmap = null;
        }
        // Resets the static colour and size for all instances.
        setStrokeColor(Color.RED);
        setPenSize(WhiteBoardBitmapUtil.sizeSelctValue[0]);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        // The bitmap bound to the new canvas is not changed, so foreBitmap is no longer the target
        // of committed shapes unless the canvas is bound to it.
        this.canvas = canvas;
    }

    public WhiteBoardStack getObjStack() {
        return objStack;
    }
}
