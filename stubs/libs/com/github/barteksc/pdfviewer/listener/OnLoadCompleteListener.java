// Stand-in for the PDF viewer library's (com.github.barteksc) load-complete callback.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
