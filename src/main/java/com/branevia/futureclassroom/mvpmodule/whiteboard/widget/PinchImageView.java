/*
 * Holds static geometry helpers for two-finger zoom: the distance and midpoint of two touch
 * points, the scale factors stored in a Matrix, and mapping a point back through a Matrix's
 * inverse. Each helper returns a new array, and null input gives zeros instead of an exception.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.widget;

import android.graphics.Matrix;

/**
 * 双指缩放相关的计算
 */
public class PinchImageView {

    /**
     * 数学计算工具类
     */
    public static class MathUtils {

        /**
         * 获取两点之间距离
         */
        public static float getDistance(float x1, float y1, float x2, float y2) {
            float x = x1 - x2;
            float y = y1 - y2;
            // Straight-line distance; e.g. (0, 0) and (3, 4) give 5.
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * 获取两点的中点
         */
        public static float[] getCenterPoint(float x1, float y1, float x2, float y2) {
            return new float[]{(x1 + x2) / 2f, (y1 + y2) / 2f};
        }

        /**
         * 获取矩阵的缩放值：[x方向, y方向]
         */
        public static float[] getMatrixScale(Matrix matrix) {
            if (matrix != null) {
                float[] value = new float[9];
                matrix.getValues(value);
                // Reads the scale entries of the 3x3 value array; with no rotation or skew these
                // are the x and y zoom factors.
                return new float[]{value[Matrix.MSCALE_X], value[Matrix.MSCALE_Y]};
            } else {
                return new float[2];
            }
        }

        /**
         * 计算点经过矩阵逆变换后的位置；矩阵不可逆时返回(0, 0)
         */
        public static float[] inverseMatrixPoint(float[] point, Matrix matrix) {
            if (point != null && matrix != null) {
                float[] dst = new float[2];
                Matrix inverse = new Matrix();
                // If the matrix cannot be inverted, dst keeps its initial zeros. Example: for a
                // matrix mapping (x, y) to (2x + 10, 2y), screen point (30, 8) maps back to (10,
                // 4).
                if (matrix.invert(inverse)) {
                    inverse.mapPoints(dst, point);
                }
                return dst;
            } else {
                return new float[2];
            }
        }
    }
}
