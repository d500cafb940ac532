// Stand-in for the PDF viewer library's (com.github.barteksc) page fit policy.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
