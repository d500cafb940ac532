// Replacement for iText's PdfExtGState (com.itextpdf.kernel.pdf.extgstate), not used here for its
// licence: the fill opacity handed on to PdfBox-Android's extended graphics state.
package com.itextpdf.kernel.pdf.extgstate;

public class PdfExtGState {
    private Float fillOpacity;

    public PdfExtGState setFillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public Float getFillOpacity() {
        return fillOpacity;
    }
}
