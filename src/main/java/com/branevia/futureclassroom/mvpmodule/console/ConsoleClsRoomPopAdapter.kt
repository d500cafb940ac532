/*
 * Backs a ListView of class-room entries, using each item's hasSelect flag as the source of truth
 * for selection. getView recycles rows through a ViewHolder kept in the view's tag. It paints a
 * selected row with a day or night background chosen by SettingActivity.NIGHT_MODE and wires both
 * the checkbox and the row to check(). check() rewrites the flags, redraws the list and reports
 * the choice to the listener given through setIOnConsoleClsRoomPopListener. updateDataToAdapter
 * swaps the list without copying it.
 */
package com.branevia.futureclassroom.mvpmodule.console

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity

/**
 * Desc   :控制台 班级列表 适配器
 *
 */
class ConsoleClsRoomPopAdapter(private val context: Context, private var data: List<UserIdInfoDao>?) : BaseAdapter() {
    private var mIOnConsoleClsRoomPopListener: IOnConsoleClsRoomPopListener? = null
    fun setIOnConsoleClsRoomPopListener(iOnConsoleClsRoomPopListener: IOnConsoleClsRoomPopListener) {
        this.mIOnConsoleClsRoomPopListener = iOnConsoleClsRoomPopListener
    }

    /**
     * Index of the currently selected row, updated while binding and clicking. check() clears every
     * item before marking the new one, so only one item stays selected.
     */
    private var mSelectPosition = 0
    override fun getCount(): Int {
        // Throws if data is null, so a list must be set before the ListView asks for a count.
        return data!!.size
    }

    override fun getItem(position: Int): Any {
        return data!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View
        val holder: ViewHolder
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // views are cached in the tag; otherwise the cached holder is read back.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.witget_console_cls_room_pop_list_item,
                    parent, false)
            holder.rlConsoleClsRoom = view.findViewById(R.id.rlConsoleClsRoom)
            holder.tvConsoleClsRoomText = view.findViewById(R.id.tvConsoleClsRoomText)
            holder.cbConsoleClsRoom = view.findViewById(R.id.cbConsoleClsRoom)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.cbConsoleClsRoom!!.isChecked = data!![position].hasSelect
        // A recycled row may carry the old styling, so both branches set the checkbox and the
        // background; the else branch resets the background to transparent.
        if (data!![position].hasSelect) {
            mSelectPosition = position
            holder.cbConsoleClsRoom!!.isChecked = true
            holder.rlConsoleClsRoom!!.background = if (SettingActivity.NIGHT_MODE == 1) ContextCompat.getDrawable(context, R.drawable.bg_console_pop_item_select_shape_fillet_night) else ContextCompat.getDrawable(context, R.drawable.bg_console_pop_item_select_shape_fillet)
        } else {
            holder.cbConsoleClsRoom!!.isChecked = false
            holder.rlConsoleClsRoom!!.setBackgroundColor(context.resources.getColor(R.color.colorTransparent))
        }
        holder.tvConsoleClsRoomText!!.text = data!![position].name
        // Both listeners capture this call's position and are replaced on each rebind, so a
        // recycled row reports the item it currently shows.
        holder.cbConsoleClsRoom!!.setOnClickListener { check(position, holder) }
        holder.rlConsoleClsRoom!!.setOnClickListener { check(position, holder) }
        return view
    }

    //选择 数据
    private var isNotify = false
    /**
     * Moves the single selection: clears every item, marks the clicked one and redraws the
     * list. It then styles the clicked row at once and passes the chosen item and its position to
     * the listener.
     */
    fun check(position: Int, holder: ViewHolder) {
        // Clearing every flag first leaves exactly one item selected, even when the list arrived
        // with several flags set.
        data!!.forEach { it.setHasSelect(false) }
        data!![position].setHasSelect(true)
        notifyDataSetChanged()
        isNotify = true
        // Styles the clicked row directly as well, so the selection shows without waiting for the
        // redraw.
        holder.cbConsoleClsRoom!!.isChecked = true
        holder.rlConsoleClsRoom!!.background = if (SettingActivity.NIGHT_MODE == 1) ContextCompat.getDrawable(context, R.drawable.bg_console_pop_item_select_shape_fillet_night) else ContextCompat.getDrawable(context, R.drawable.bg_console_pop_item_select_shape_fillet)
        if (null != mIOnConsoleClsRoomPopListener) {
            // Passes the same object whose flag was just set, so the listener sees hasSelect as
            // true.
            mIOnConsoleClsRoomPopListener!!.onItemClick(data!![position], position)
        }
    }


    /**
     * 刷新数据
     */
    fun updateDataToAdapter(data: List<UserIdInfoDao>) {
        this.data = data
        notifyDataSetChanged()
    }

    inner class ViewHolder {
        internal var rlConsoleClsRoom: RelativeLayout? = null
        internal var tvConsoleClsRoomText: TextView? = null
        internal var cbConsoleClsRoom: CheckBox? = null
    }

    /**
     * Receives the item chosen in check() together with its index.
     */
    interface IOnConsoleClsRoomPopListener {
        fun onItemClick(bean: UserIdInfoDao, position: Int)
    }
}
