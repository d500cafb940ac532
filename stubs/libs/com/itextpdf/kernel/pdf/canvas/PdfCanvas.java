// Replacement for iText's PdfCanvas (com.itextpdf.kernel.pdf.canvas), not used here for its licence:
// each call is written to a PdfBox-Android content stream appended to the page.
package com.itextpdf.kernel.pdf.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.PdfException;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import com.tom_roush.pdfbox.util.Matrix;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfCanvas {
    private final PdfDocument document;
    private PDPageContentStream stream;

    public PdfCanvas(PdfPage page) {
        document = page.getDocument();
        try {
            // The page's own content is wrapped in save/restore, so drawing starts in page space.
            stream = new PDPageContentStream(document.getPDDocument(), page.getPDPage(),
                    PDPageContentStream.AppendMode.APPEND, true, true);
        } catch (IOException e) {
            throw new PdfException(e.getMessage(), e);
        }
        document.addCanvas(this);
    }

    private interface Op {
        void run(PDPageContentStream s) throws IOException;
    }

    private PdfCanvas write(Op op) {
        if (stream == null) {
            throw new PdfException("canvas already released");
        }
        try {
            op.run(stream);
        } catch (IOException e) {
            throw new PdfException(e.getMessage(), e);
        }
        return this;
    }

    public PdfCanvas saveState() {
        return write(PDPageContentStream::saveGraphicsState);
    }

    public PdfCanvas restoreState() {
        return write(PDPageContentStream::restoreGraphicsState);
    }

    public PdfCanvas setExtGState(PdfExtGState extGState) {
        PDExtendedGraphicsState state = new PDExtendedGraphicsState();
        if (extGState.getFillOpacity() != null) {
            state.setNonStrokingAlphaConstant(extGState.getFillOpacity());
        }
        return write(s -> s.setGraphicsStateParameters(state));
    }

    /** Draws the image with the transformation matrix (a, b, c, d, e, f) from its unit square. */
    public void addImage(ImageData image, float a, float b, float c, float d, float e, float f, boolean asInline) {
        final Bitmap bitmap;
        try (InputStream in = new FileInputStream(image.getPath())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
            throw new PdfException(ex.getMessage(), ex);
        }
        if (bitmap == null) {
            throw new PdfException("cannot read image " + image.getPath());
        }
        write(s -> {
            PDImageXObject xObject = LosslessFactory.createFromImage(document.getPDDocument(), bitmap);
            s.drawImage(xObject, new Matrix(a, b, c, d, e, f));
        });
    }

    public PdfCanvas setStrokeColor(Color color) {
        float[] rgb = color.getColorValue();
        return write(s -> s.setStrokingColor(rgb[0], rgb[1], rgb[2]));
    }

    public PdfCanvas setColor(Color color, boolean fill) {
        float[] rgb = color.getColorValue();
        if (fill) {
            return write(s -> s.setNonStrokingColor(rgb[0], rgb[1], rgb[2]));
        }
        return write(s -> s.setStrokingColor(rgb[0], rgb[1], rgb[2]));
    }

    public PdfCanvas setLineWidth(float lineWidth) {
        return write(s -> s.setLineWidth(lineWidth));
    }

    public PdfCanvas moveTo(double x, double y) {
        return write(s -> s.moveTo((float) x, (float) y));
    }

    public PdfCanvas lineTo(double x, double y) {
        return write(s -> s.lineTo((float) x, (float) y));
    }

    public PdfCanvas closePathStroke() {
        return write(PDPageContentStream::closeAndStroke);
    }

    public PdfCanvas rectangle(double x, double y, double width, double height) {
        return write(s -> s.addRect((float) x, (float) y, (float) width, (float) height));
    }

    public PdfCanvas fill() {
        return write(PDPageContentStream::fill);
    }

    /** Ends this canvas's content stream; later calls do nothing. */
    public void release() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                throw new PdfException(e.getMessage(), e);
            } finally {
                stream = null;
            }
        }
    }
}
