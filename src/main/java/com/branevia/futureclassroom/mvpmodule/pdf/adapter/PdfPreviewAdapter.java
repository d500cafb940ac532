/*
 * Quick adapter over Bitmap items, built with the caller's item layout id. BaseQuickAdapter
 * inflates that layout and calls convert for each bitmap.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.adapter;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PdfPreviewAdapter  extends BaseQuickAdapter<Bitmap, BaseViewHolder> {

    public PdfPreviewAdapter(int layoutId)
    {
        super(layoutId);

    }
    @Override
    protected void convert(BaseViewHolder helper, Bitmap bitmap) {


    }



}
