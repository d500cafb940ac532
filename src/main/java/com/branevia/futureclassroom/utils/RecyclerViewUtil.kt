/*
 * Sets up RecyclerViews with a linear or grid layout manager on first use, and after that only
 * refreshes their adapter. It also shows an empty-state view through ExceptionLayout when a list
 * has no items. The adapter acts as the first-use flag: until the caller's init lambda assigns
 * one, every call repeats the layout setup.
 */
package com.branevia.futureclassroom.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.widget.ExceptionLayout
import com.branevia.futureclassroom.widget.NoBugLinearLayoutManager

/**
 * 功能:RecyclerView 数据展示 通用类
 */
object RecyclerViewUtil {
    /**
     * The init lambda runs only on the set-up path, after the layout manager exists, so it is
     * where the adapter should be attached.
     */
    fun init(recyclerView: RecyclerView, ctx: Context, init: (rv: RecyclerView) -> Unit = {}) {
        if (recyclerView.adapter == null) {
            initRvLinear(recyclerView, ctx)
            init.invoke(recyclerView)
        } else {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    fun RecyclerView.initGrid(ctx: Context, count: Int, init: (rv: RecyclerView) -> Unit = {}) {
        if (this.adapter == null) {
            initRvGrid(this, ctx, count)
            init.invoke(this)
        } else {
            this.adapter?.notifyDataSetChanged()
        }
    }

    fun RecyclerView.notify(){
        this.adapter?.notifyDataSetChanged()
    }

    /**
     * Shows the no-data state only for an empty list; a non-empty list leaves the layout
     * unchanged, so hiding it again is the caller's job.
     */
    fun<T> ExceptionLayout.isEmpty(list: ArrayList<T>, tip: String = "页面暂无数据，刷新一下试试~", mipmap: Int = R.mipmap.ziyuan_image_zanwu_defalut) {
        if (list.isEmpty()) {
            this.showNoData(tip, mipmap)
        }
    }

    /**
     * 初始化 RecycleView 一些公用属性
     */
    fun initRvLinear(recyclerView: RecyclerView?, context: Context?) {
        // A null view is ignored silently, and nothing is configured.
        if(recyclerView==null){
            return
        }
        recyclerView.layoutManager = NoBugLinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)//设置固定大小
        recyclerView.isNestedScrollingEnabled = false//禁止嵌套滚动
    }

    fun initRvGrid(recyclerView: RecyclerView?, context: Context?, count: Int) {
        if(recyclerView==null){
            return
        }
        recyclerView.setHasFixedSize(true)//设置固定大小
        recyclerView.isNestedScrollingEnabled = false//禁止嵌套滚动
        recyclerView.layoutManager = GridLayoutManager(context, count)
    }

}
