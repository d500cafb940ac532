// Replacement for iText's PdfPage (com.itextpdf.kernel.pdf), not used here for its licence: a page of
// the PdfBox-Android document.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

public class PdfPage {
    private final PdfDocument document;
    private final PDPage page;

    PdfPage(PdfDocument document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public PDPage getPDPage() {
        return page;
    }

    public int getRotation() {
        return page.getRotation();
    }

    /** The page's media box, as iText gives it. */
    public Rectangle getPageSize() {
        PDRectangle box = page.getMediaBox();
        return new Rectangle(box.getWidth(), box.getHeight());
    }
}
