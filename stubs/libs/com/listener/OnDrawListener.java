// Stand-in for the private image view library's draw callback (com.listener): ScaleImageView calls it
// after drawing the image, with the same canvas, so a listener draws on top.
package com.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onDraw(Canvas canvas);
}
