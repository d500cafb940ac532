// Replacement for iText's PdfDocument (com.itextpdf.kernel.pdf), not used here for its licence: opens
// the reader's PDF with PdfBox-Android and, on close, writes it with everything drawn through its
// PdfCanvas objects to the writer's file.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.PdfException;
import com.itextpdf.kernel.crypto.BadPasswordException;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    private PDDocument document;
    private final PdfWriter writer;
    private final List<PdfPage> pages = new ArrayList<>();
    private final List<PdfCanvas> canvases = new ArrayList<>();

    public PdfDocument(PdfReader reader, PdfWriter writer) {
        this.writer = writer;
        try {
            document = PDDocument.load(reader.file);
        } catch (InvalidPasswordException e) {
            throw new BadPasswordException(e.getMessage(), e);
        } catch (IOException e) {
            throw new PdfException(e.getMessage(), e);
        }
        for (int i = 0; i < document.getNumberOfPages(); i++) {
            pages.add(new PdfPage(this, document.getPage(i)));
        }
    }

    /** pageNum starts at 1. */
    public PdfPage getPage(int pageNum) {
        if (pageNum < 1 || pageNum > pages.size()) {
            throw new PdfException("no page " + pageNum + " in a document of " + pages.size());
        }
        return pages.get(pageNum - 1);
    }

    public PDDocument getPDDocument() {
        return document;
    }

    public void addCanvas(PdfCanvas canvas) {
        canvases.add(canvas);
    }

    /** Writes the document to the writer's file; later calls do nothing. */
    public void close() {
        if (document == null) {
            return;
        }
        try {
            for (PdfCanvas canvas : canvases) {
                canvas.release();
            }
            canvases.clear();
            if (document.isEncrypted()) {
                document.setAllSecurityToBeRemoved(true);
            }
            document.save(writer.getOutputStream());
            writer.close();
        } catch (IOException e) {
            throw new PdfException(e.getMessage(), e);
        } finally {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }
}
