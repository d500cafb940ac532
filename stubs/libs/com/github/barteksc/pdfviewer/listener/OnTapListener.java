// Stand-in for the PDF viewer library's (com.github.barteksc) single-tap callback.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
