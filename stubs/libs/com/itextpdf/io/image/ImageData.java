// Replacement for iText's image data (com.itextpdf.io.image), not used here for its licence: the
// image file that PdfCanvas.addImage hands on to PdfBox-Android.
package com.itextpdf.io.image;

public class ImageData {
    private final String path;

    ImageData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
