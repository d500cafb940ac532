// Replacement for iText's PdfReader (com.itextpdf.kernel.pdf), not used here for its licence: names
// the PDF that PdfDocument opens with PdfBox-Android.
package com.itextpdf.kernel.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PdfReader {
    final File file;

    public PdfReader(String filename) throws IOException {
        file = new File(filename);
        if (!file.isFile()) {
            throw new FileNotFoundException(filename);
        }
    }

    public void close() throws IOException {
    }
}
