// Stand-in for the PDF viewer library's (com.github.barteksc) animation manager: this plain viewer
// moves without animation; a fling turns the page at once and is reported as a fling meanwhile.
package com.github.barteksc.pdfviewer;

public class AnimationManager {
    boolean flinging;

    public boolean isScrollerFling() {
        return flinging;
    }
}
