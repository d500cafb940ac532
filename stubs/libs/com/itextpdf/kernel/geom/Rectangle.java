// Replacement for iText's Rectangle (com.itextpdf.kernel.geom), not used here for its licence.
package com.itextpdf.kernel.geom;

public class Rectangle {
    private final float width;
    private final float height;

    public Rectangle(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
