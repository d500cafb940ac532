// Replacement for iText's colour base class (com.itextpdf.kernel.color), not used here for its licence.
package com.itextpdf.kernel.color;

public abstract class Color {
    /** Red, green and blue from 0 to 1. */
    public abstract float[] getColorValue();
}
