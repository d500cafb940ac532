// Replacement for iText's PdfException (com.itextpdf.kernel), not used here for its licence: the
// unchecked error of the PDF replacement classes, wrapping PdfBox-Android's IOExceptions.
package com.itextpdf.kernel;

public class PdfException extends RuntimeException {
    public PdfException(String message) {
        super(message);
    }

    public PdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
