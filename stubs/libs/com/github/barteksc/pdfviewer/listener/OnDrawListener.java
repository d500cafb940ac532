// Stand-in for the PDF viewer library's (com.github.barteksc) draw callback: called with the canvas
// moved to the top-left corner of the current page, sizes at the current zoom.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
