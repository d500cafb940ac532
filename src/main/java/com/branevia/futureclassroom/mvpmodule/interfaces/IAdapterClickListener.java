package com.branevia.futureclassroom.mvpmodule.interfaces;

import android.view.View;

/**
 * 描述 适配器item子View点击事件回调接口
 *
 */
public interface IAdapterClickListener {
    /**
     * 适配器ItemChild的监听
     *
     * @param clickChildView 点击的子View，比如适配器的子View
     * @param adapterPosition 点击子View所在的View的Position
     */
    void adapterClick(View clickChildView, int adapterPosition);


}
