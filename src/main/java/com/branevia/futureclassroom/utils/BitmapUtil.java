/*
 * Bitmap helpers that capture a view into an ARGB bitmap, scale and then rotate a bitmap in one
 * createBitmap pass, and encode a bitmap as PNG bytes.
 */
package com.branevia.futureclassroom.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 位图工具类
 */
public class BitmapUtil {

    /**
     * 截取控件当前显示的内容
     *
     * @param view 已完成布局的控件
     * @return 与控件同尺寸的位图，控件尚无尺寸时为 null
     */
    public static Bitmap getSnapshot(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 缩放并旋转位图
     *
     * @param bitmap 原图
     * @param width  缩放后的宽（旋转前）
     * @param height 缩放后的高（旋转前）
     * @param rotate 结果将以此角度（顺时针，如PDF页面的旋转角）显示；图片先逆时针转回此角度，显示时即为正向
     */
    public static Bitmap creatNewBitmap(Bitmap bitmap, int width, int height, int rotate) {
        Matrix matrix = new Matrix();
        // Scaling comes first, so the rotation turns the resized image; e.g. a 200x100 source with
        // width 400, height 200 and rotate 90 gives a 200x400 result.
        matrix.postScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Any multiple of 360, including 0 and -360, skips rotation.
        if (rotate % 360 != 0) {
            matrix.postRotate(-rotate);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 位图转为PNG字节数组
     */
    public static byte[] bitampToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }
}
