// Replacement for iText's PdfWriter (com.itextpdf.kernel.pdf), not used here for its licence: the
// output file that PdfDocument saves to when it is closed.
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
    private OutputStream out;

    public PdfWriter(String filename) throws FileNotFoundException {
        out = new FileOutputStream(filename);
    }

    OutputStream getOutputStream() {
        return out;
    }

    public void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
