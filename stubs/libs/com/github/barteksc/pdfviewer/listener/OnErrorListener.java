// Stand-in for the PDF viewer library's (com.github.barteksc) load-error callback.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
