/*
 * Callback that receives a view's canvas so callers can draw on it.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    void onDraw(Canvas canvas);
}
