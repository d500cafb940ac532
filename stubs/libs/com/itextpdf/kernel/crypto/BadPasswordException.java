// Replacement for iText's BadPasswordException (com.itextpdf.kernel.crypto), not used here for its
// licence: thrown when the PDF to annotate cannot be opened without a password.
package com.itextpdf.kernel.crypto;

import com.itextpdf.kernel.PdfException;

public class BadPasswordException extends PdfException {
    public BadPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
