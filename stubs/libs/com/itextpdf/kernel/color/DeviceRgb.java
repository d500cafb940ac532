// Replacement for iText's DeviceRgb (com.itextpdf.kernel.color), not used here for its licence.
package com.itextpdf.kernel.color;

public class DeviceRgb extends Color {
    private final float[] value;

    public DeviceRgb(int r, int g, int b) {
        value = new float[]{clamp(r) / 255f, clamp(g) / 255f, clamp(b) / 255f};
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    @Override
    public float[] getColorValue() {
        return value.clone();
    }
}
