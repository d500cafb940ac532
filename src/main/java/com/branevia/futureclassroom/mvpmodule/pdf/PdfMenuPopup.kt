/*
 * Shows a popup holding a RecyclerView of tool menu entries, which setData lays out either as a
 * fixed-size grid or as a divided list depending on toolType, and which showAtLocation sizes and
 * places above an anchor view. setData has to run before showAtLocation: it stores mToolType,
 * which picks the background, and it fills the list that the measuring step sizes the popup from.
 * Item clicks record the index in mSelect, which getSelect returns, and then pass the click on to
 * the caller's listener.
 */
package com.branevia.futureclassroom.mvpmodule.pdf

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseRecyclerAdapter
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.pdf.adapter.ToolMenuAdapter
import com.branevia.futureclassroom.utils.StringUtil

@SuppressLint("InflateParams")
class PdfMenuPopup constructor(context: Context) : PopupWindow() {
    private var mContext: Context = context
    private var popupWidth: Int = 0
    private var popupHeight: Int = 0
    /**
     * Stays -1 until an item is clicked; setSelect does not change it, because it only updates the
     * adapter.
     */
    private var mSelect: Int = -1
    private var mToolMenuAdapter: ToolMenuAdapter? = null

    init {
        init()
    }

    private fun init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.witget_pdf_menu, null)
        this.isFocusable = true
        this.isOutsideTouchable = true
    }

    /**
     * Written by setData and read by showAtLocation; 0 means the grid menu with its own
     * background, and any other value means the list menu.
     */
    private var mToolType: Int = 0

    @Synchronized
    fun setData(dataList: List<String>, toolType: Int, onItemClickListener: BaseRecyclerAdapter.OnItemClickListener) {
        mToolType = toolType
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerPdf)
        // Type 0 forces a 274x238 dp size and a 12-column grid, while other types keep the
        // layout's own size and use a vertical list with dividers.
        if (toolType == 0) {
            val layoutParams = recyclerView.layoutParams
            layoutParams.width = StringUtil.dip2px(mContext, 274f)
            layoutParams.height = StringUtil.dip2px(mContext, 238f)
            recyclerView.layoutParams = layoutParams
            recyclerView.setHasFixedSize(true)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.layoutManager = GridLayoutManager(mContext, 12)
            mToolMenuAdapter = ToolMenuAdapter(mContext, dataList, toolType, R.layout.item_menu)
            mToolMenuAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, view: View, i: Int) {
                    // In grid mode the adapter is not told about the selection, so no item is
                    // marked; only mSelect changes.
                    mSelect = i
                    onItemClickListener.onItemClick(adapter, view, i)
                }

            })
            recyclerView.adapter = mToolMenuAdapter
            // The bottom padding is 10 dp and the other three sides are 5 dp.
            recyclerView.setPadding(StringUtil.dip2px(mContext, 5f), StringUtil.dip2px(mContext, 5f), StringUtil.dip2px(mContext, 5f), StringUtil.dip2px(mContext, 10f))
        } else {
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            recyclerView.setHasFixedSize(true)
            recyclerView.isNestedScrollingEnabled = false
            mToolMenuAdapter = ToolMenuAdapter(mContext, dataList, toolType, R.layout.item_menu)
            mToolMenuAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, view: View, i: Int) {
                    // In list mode the clicked row is marked in the adapter before the caller's
                    // listener runs.
                    mToolMenuAdapter?.setSelect(i)
                    mSelect = i
                    onItemClickListener.onItemClick(adapter, view, i)
                }

            })
            recyclerView.adapter = mToolMenuAdapter
            val dividerItemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.widget_resource_divider_inset)!!)
            // Clears existing decorations so that calling setData again does not stack a second
            // divider.
            while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
            recyclerView.addItemDecoration(dividerItemDecoration)
        }
    }

    fun getSelect() = mSelect

    fun setSelect(pos: Int) {
        mToolMenuAdapter?.setSelect(pos)
    }

    fun showAtLocation(v: View?) {
        val location = IntArray(2)
        v?.getLocationOnScreen(location)
        // A spec of 0 means UNSPECIFIED with no size, so the content reports its natural size,
        // which becomes the popup's width and height.
        contentView.measure(0, 0)
        popupHeight = contentView.measuredHeight
        popupWidth = contentView.measuredWidth
        width = popupWidth
        height = popupHeight
        if (mToolType == 0) {
            contentView.setBackgroundResource(R.mipmap.pz_bg_se_def)
        } else {
            // NIGHT_MODE 0 selects the day background, and any other value selects the night one.
            contentView.setBackgroundResource(if (SettingActivity.NIGHT_MODE == 0) R.mipmap.pz_bg_baise_def else R.mipmap.pz_bg_baise_def_night)
        }
        // The popup's horizontal centre lands on the anchor's left screen edge and its bottom sits
        // 17 px above the anchor's top; for example, an anchor at x=400 with a 300-wide popup
        // gives x=250. If v is null, location stays 0,0.
        showAtLocation(v, 0, location[0] - popupWidth / 2, location[1] - popupHeight - 17)
    }
}
