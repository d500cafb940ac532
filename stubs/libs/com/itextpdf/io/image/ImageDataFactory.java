// Replacement for iText's ImageDataFactory (com.itextpdf.io.image), not used here for its licence:
// names an image file for PdfCanvas.addImage.
package com.itextpdf.io.image;

import java.io.File;
import java.net.MalformedURLException;

public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    public static ImageData create(String filename) throws MalformedURLException {
        if (!new File(filename).isFile()) {
            throw new MalformedURLException("no image file: " + filename);
        }
        return new ImageData(filename);
    }
}
