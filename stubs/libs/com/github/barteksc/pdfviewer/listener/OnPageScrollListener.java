// Stand-in for the PDF viewer library's (com.github.barteksc) scroll callback.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
