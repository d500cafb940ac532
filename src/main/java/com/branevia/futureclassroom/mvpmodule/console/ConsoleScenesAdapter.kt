/*
 * Shows ConsoleScenesBean items as RecyclerView rows of icon and name, highlighted when hasSelect
 * is set. The first two rows draw their icon from two drawable ids packed into strIcon, while
 * later rows show strIcon as icon text. A click passes through OperationPromptHelper.check before
 * reaching the listener with the row position. setSelect changes the highlight by id, and
 * setAllItemEnabled toggles rows through a payload so only their enabled state is rebound.
 */
package com.branevia.futureclassroom.mvpmodule.console

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.interfaces.IAdapterClickListener
import com.branevia.futureclassroom.utils.OperationPromptHelper
import com.branevia.futureclassroom.widget.IconView

/**
 * 教室管理控制台场景选择适配器
 *
 */
class ConsoleScenesAdapter(
        private val mContext: Context,
        var mDataList: List<ConsoleScenesBean>,
        private var mIAdapterClickListener: IAdapterClickListener
) :
        RecyclerView.Adapter<ConsoleScenesAdapter.ViewHolder>() {
    /**
     * Full binds read this flag, so rows bound later match the last setAllItemEnabled call.
     */
    var isEnabled = true

    /** 创建ViewHolder */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(mContext).inflate(R.layout.adapter_console_sences_item, parent, false)
        return ViewHolder(root)
    }

    /** 设置数据 */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null name throws here because of !!.
        holder.tvConsoleScenesText.text = mDataList[position].name!!
        holder.llConsoleScenes.isSelected = mDataList[position].hasSelect
        val colorId = if (mDataList[position].hasSelect) {
            R.color.colorWhite
        } else {
            R.color.colorCommonConsoleScenesText
        }
        holder.tvConsoleScenesText.setTextColor(ContextCompat.getColor(mContext, colorId))
        // For these rows strIcon must read "normalId:selectedId", so "100:200" shows 200 when
        // selected and 100 otherwise. A non-numeric part throws NumberFormatException.
        if (position < 2) {
            // The text is cleared because a recycled holder may still show glyph text from a later
            // row.
            holder.ivConsoleScenesIcon.text = ""
            val strIcon = mDataList[position].strIcon
            val split = strIcon!!.split(":").toTypedArray()
            holder.ivConsoleScenesIcon.setBackgroundResource(if (mDataList[position].hasSelect) split[1].toInt() else split[0].toInt())
        } else {
            // The background is removed because a recycled holder may still carry a drawable from
            // the first two rows.
            holder.ivConsoleScenesIcon.background = null
            holder.ivConsoleScenesIcon.setTextColor(ContextCompat.getColor(mContext, colorId))
            holder.ivConsoleScenesIcon.text = mDataList[position].strIcon
        }
        holder.llConsoleScenes.isEnabled = isEnabled
        // The listener captures the position at bind time and passes it to adapterClick.
        holder.llConsoleScenes.setOnClickListener { view ->
            OperationPromptHelper.check(view.context) {
                mIAdapterClickListener.adapterClick(view, position)
            }
        }
    }

    /** 局部刷新item可用状态 */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list falls back to the full two-argument bind through super. Otherwise
        // the first payload is taken as the Boolean sent by setAllItemEnabled, and any other type
        // would throw ClassCastException.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            holder.llConsoleScenes.isEnabled = payloads[0] as Boolean
        }
    }

    /** 获取条目数量 */
    override fun getItemCount(): Int {
        return mDataList.size
    }

    /** 设置数据 */
    fun setDataList(dataList: List<ConsoleScenesBean>) {
        mDataList = dataList
        notifyDataSetChanged()
    }

    /** 设置item选中并更新 */
    fun setSelect(id: String) {
        // Only rows whose id equals the given id end up selected, and an id that matches nothing
        // clears every row. The beans are changed in place.
        val length = mDataList.size
        for (index in 0 until length) {
            mDataList[index].hasSelect = mDataList[index].id == id
        }
        notifyDataSetChanged()
    }

    /** 设置所有item是否可用 */
    fun setAllItemEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
        // Sending isEnabled as the payload routes every row to the partial bind, so text and icons
        // are not set again.
        notifyItemRangeChanged(0, itemCount, isEnabled)
    }

    /** ViewHolder */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llConsoleScenes: LinearLayout = itemView.findViewById(R.id.llConsoleScenes)
        var ivConsoleScenesIcon: IconView = itemView.findViewById(R.id.ivConsoleScenesIcon)
        var tvConsoleScenesText: TextView = itemView.findViewById(R.id.tvConsoleScenesText)
    }

}
