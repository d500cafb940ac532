// Stand-in for the PDF viewer library's (com.github.barteksc) document layout: the page sizes fitted
// to the view and where each page starts along the document (vertical scrolling).
package com.github.barteksc.pdfviewer;

import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.List;

public class PdfFile {
    /** Page sizes in PDF points, rotation applied. */
    private final List<SizeF> originalSizes;
    private final List<SizeF> pageSizes = new ArrayList<>();
    private final List<Float> pageOffsets = new ArrayList<>();
    private final FitPolicy fitPolicy;
    private final boolean fitEachPage;
    private final boolean autoSpacing;
    private final int spacingPx;
    private float maxPageWidth;
    private float docLen;

    PdfFile(List<SizeF> originalSizes, FitPolicy fitPolicy, boolean fitEachPage, boolean autoSpacing, int spacingPx) {
        this.originalSizes = originalSizes;
        this.fitPolicy = fitPolicy;
        this.fitEachPage = fitEachPage;
        this.autoSpacing = autoSpacing;
        this.spacingPx = spacingPx;
    }

    void recalculate(int viewWidth, int viewHeight) {
        pageSizes.clear();
        pageOffsets.clear();
        float maxW = 0, maxH = 0;
        for (SizeF s : originalSizes) {
            maxW = Math.max(maxW, s.getWidth());
            maxH = Math.max(maxH, s.getHeight());
        }
        maxPageWidth = 0;
        for (SizeF s : originalSizes) {
            // Either each page fits the view, or all pages share the ratio that fits the largest.
            float refW = fitEachPage ? s.getWidth() : maxW;
            float refH = fitEachPage ? s.getHeight() : maxH;
            float ratio;
            if (refW <= 0 || refH <= 0) {
                ratio = 0;
            } else if (fitPolicy == FitPolicy.HEIGHT) {
                ratio = viewHeight / refH;
            } else if (fitPolicy == FitPolicy.BOTH) {
                ratio = Math.min(viewWidth / refW, viewHeight / refH);
            } else {
                ratio = viewWidth / refW;
            }
            SizeF fitted = new SizeF(s.getWidth() * ratio, s.getHeight() * ratio);
            pageSizes.add(fitted);
            maxPageWidth = Math.max(maxPageWidth, fitted.getWidth());
        }
        float offset = 0;
        int count = pageSizes.size();
        for (int i = 0; i < count; i++) {
            float h = pageSizes.get(i).getHeight();
            if (autoSpacing) {
                // Each page sits centred in a slot at least as high as the view.
                float spacing = Math.max(0, viewHeight - h);
                if (i < count - 1) {
                    spacing += spacingPx;
                }
                offset += spacing / 2f;
                if (i == 0) {
                    offset -= spacingPx / 2f;
                } else if (i == count - 1) {
                    offset += spacingPx / 2f;
                }
                pageOffsets.add(offset);
                offset += h + spacing / 2f;
            } else {
                pageOffsets.add(offset);
                offset += h + (i < count - 1 ? spacingPx : 0);
            }
        }
        docLen = offset;
    }

    public int getPagesCount() {
        return originalSizes.size();
    }

    public SizeF getPageSize(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pageSizes.size()) {
            return new SizeF(0, 0);
        }
        return pageSizes.get(pageIndex);
    }

    public List<SizeF> getPageSizes() {
        return pageSizes;
    }

    public float getPageOffset(int pageIndex, float zoom) {
        if (pageIndex < 0 || pageIndex >= pageOffsets.size()) {
            return 0;
        }
        return pageOffsets.get(pageIndex) * zoom;
    }

    float getMaxPageWidth() {
        return maxPageWidth;
    }

    float getDocLen(float zoom) {
        return docLen * zoom;
    }

    /** The page under the given distance from the document start (gaps split half and half). */
    int getPageAtOffset(float offset, float zoom) {
        int page = 0;
        for (int i = 1; i < pageOffsets.size(); i++) {
            float prevBottom = pageOffsets.get(i - 1) + pageSizes.get(i - 1).getHeight();
            if ((prevBottom + pageOffsets.get(i)) / 2f * zoom <= offset) {
                page = i;
            }
        }
        return page;
    }
}
