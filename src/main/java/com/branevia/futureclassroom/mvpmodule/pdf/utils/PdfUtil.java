/*
 * Static helpers for the PDF and image viewer: they classify a path by its suffix, keep the
 * annotation mode and a running annotation attribute id in the shared GlobalAppBean singleton,
 * shift screen coordinates to a centre origin, and hit-test touch points against views and a
 * scaled image. The id helpers work as a counter: getAnnotationAttrId hands out the stored value
 * and advances it, and clearAnnotationAttrId restarts it at 1.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.branevia.futureclassroom.global.GlobalAppBean;
import com.branevia.futureclassroom.mvpmodule.pdf.configure.PdfConfigure;
import com.branevia.futureclassroom.utils.LogKt;
import com.branevia.futureclassroom.utils.ScreenUtil;
import com.branevia.futureclassroom.utils.StringUtil;
import com.scale.image.ScaleImageView;

public class PdfUtil {

    /**
     * The suffix is trimmed and lowercased, so the match ignores case; any suffix other than the
     * five listed returns 0.
     */
    public static int getFileType(String path) {

        int flag = 0;// 0：不支持的格式，111：pdf格式，112：jpg、png格式;

        String suffix = StringUtil.getSuffix(path).trim().toLowerCase();

        if ("pdf".equals(suffix)) {
            flag = PdfConfigure.PDF_MODE;
        } else if ("jpg".equals(suffix) || "bmp".equals(suffix) || "png".equals(suffix) || "jpeg".equals(suffix)) {
            flag = PdfConfigure.IMAGE_MODE;
        }
        return flag;
    }

    /**
     * Only the value 1 counts as annotation mode; any other stored value means it is off.
     */
    public static boolean isAnnotationMode() {
        return getAnnotationMode() == 1;  // 是否是批注模式
    }

    /**
     * Returns the current id and stores id + 1. After clearAnnotationAttrId, successive calls
     * yield 1, 2, 3 and so on.
     */
    public static int getAnnotationAttrId() {
        int id = GlobalAppBean.INSTANCE.getAnnotationAttrId();
        addAnnotationAttrId(id);
        return id;
    }

    private static void addAnnotationAttrId(int oldId) {
        GlobalAppBean.INSTANCE.setAnnotationAttrId(oldId + 1);
    }

    public static void clearAnnotationAttrId() {
        GlobalAppBean.INSTANCE.setAnnotationAttrId(1);
    }

    public static int getAnnotationMode() {
        return GlobalAppBean.INSTANCE.getAnnotationMode();  // 是否是批注模式
    }

    public static void setAnnotationMode(int id) {
        GlobalAppBean.INSTANCE.setAnnotationMode(id);  // 是否是批注模式
    }


    /**
     * Moves x to an origin at the screen centre. With a 1080-pixel width, x = 540 gives 0 and x =
     * 0 gives -540.
     */
    public static float getOriginX(Context context, float x) {
        return x - ScreenUtil.getScreenWidth(context) / 2f;
    }

    public static float getOriginY(Context context, float y) {
        return y - ScreenUtil.getScreenHeight(context) / 2f;
    }

    /**
     * Hit rects are in each view's parent coordinates, so the point must be given in that same
     * frame; it is truncated to int before the test. Returns false when the point falls on either
     * visible container and true otherwise, so a hidden container never blocks the point.
     */
    public static boolean isAnnotationArea(View pdfContainer, View pdfImageContainer, float oldX, float oldY) {
        Rect pdf = new Rect();
        Rect pdfImg = new Rect();
        pdfContainer.getHitRect(pdf);
        pdfImageContainer.getHitRect(pdfImg);
        // 首先判断当前点在不在测量区域
        if (pdfContainer.getVisibility() == View.VISIBLE && pdf.contains((int) oldX, (int) oldY)) {
            return false;
        } else {
            if (pdfImageContainer.getVisibility() == View.VISIBLE && pdfImg.contains((int) oldX, (int) oldY)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isImageAnnotationArea(ScaleImageView scaleImageView, float clientY) {
        float top = getImgPaddingTop(scaleImageView) + 0;
        float bottom = getImgPaddingBottom(scaleImageView);
        LogKt.logI("jfioesuesitesupseore", "====" + scaleImageView.getYOffset() + "====top:" + scaleImageView.getTop()
                + "=====" + top + "====" + bottom + "===" + scaleImageView.getBottom() + "==y: " + clientY + "===" + scaleImageView.getHeight());
        // Y轴有偏移
        return !(scaleImageView.getYOffset() > 0)
                || (top < clientY
                && bottom > clientY);
    }


    public static float getImgPaddingTop(ScaleImageView scaleImageView) {
        return scaleImageView.getTop() + scaleImageView.getYOffset();
    }

    public static float getImgPaddingBottom(ScaleImageView scaleImageView) {
        // The offset cancels out, so the bottom is getTop() + getYBottom(). For top 100, offset 50
        // and yBottom 650, the accepted range is (150, 750).
        return getImgPaddingTop(scaleImageView) + scaleImageView.getYBottom() - scaleImageView.getYOffset();
    }
}
