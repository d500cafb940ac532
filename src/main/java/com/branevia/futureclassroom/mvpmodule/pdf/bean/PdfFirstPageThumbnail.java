/*
 * Holds a rendered first-page Bitmap together with its file id and the file's position in a list.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.bean;

import android.graphics.Bitmap;

/**PDF首页缩略图*/
public class PdfFirstPageThumbnail {

    private int fId;
    private Bitmap bitmap;
    /**
     * Lets the receiver match the bitmap to a list row without looking up the file id.
     */
    private int position;//文件在列表中的位置

    public PdfFirstPageThumbnail(int fId, Bitmap bitmap, int position) {
        this.fId = fId;
        this.bitmap = bitmap;
        this.position = position;
    }

    public int getfId() {
        return fId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPosition() {
        return position;
    }
}
