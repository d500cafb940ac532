/*
 * A zoomable photo view that lets a listener draw over the image and can pan it to given
 * coordinates. Each draw renders the image first and then passes the same canvas to the listener,
 * so the listener's strokes land on top. setRectConfig stores a rectangle whose top-left corner
 * serves as the origin that moveTo subtracts.
 */
package com.branevia.futureclassroom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;
import com.branevia.futureclassroom.mvpmodule.pdf.listener.OnDrawListener;

public class PhotoPaintView extends PhotoView {

    private OnDrawListener onDrawListener;


    private float xOffset;
    private float YOffset;
    private float xBottom;
    /**
     * Right and bottom edges are stored here but are only read through the getters.
     */
    private float YBottom;

    public PhotoPaintView(Context context) {
        this(context, null);
    }

    public PhotoPaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (onDrawListener != null) {
            onDrawListener.onDraw(canvas);
        }
    }

    public void setRectConfig(RectF rectF) {
        xOffset = rectF.left;
        YOffset = rectF.top;
        xBottom = rectF.right;
        YBottom = rectF.bottom;
    }

    public void moveTo(int x, int y) {
        // Example: with a rect at left 100 and top 50, moveTo(300, 200) shifts by (200, 150).
        // Fractional results are truncated by the int cast.
        moveToRelative((int) (x - xOffset), (int) (y - YOffset));

    }

    public void moveToRelative(int x, int y) {
        Matrix matrix = new Matrix();
        // Starts from the current user zoom and pan, so the translation adds to that state instead
        // of resetting it.
        getSuppMatrix(matrix);
        matrix.postTranslate(x, y);
        setDisplayMatrix(matrix);
        invalidate();
    }

    public float getxOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return YOffset;
    }

    public float getxBottom() {
        return xBottom;
    }

    public float getYBottom() {
        return YBottom;
    }
}
