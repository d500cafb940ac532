/*
 * Backs a popup list of classrooms, showing each name beside a checkbox that is ticked when the
 * classroom's id equals the stored selected id. Tapping a row or its checkbox goes through check,
 * which stores that id, redraws the list and then notifies the registered listener.
 * updateDataToAdapter replaces the list and the selected id together, so the caller can set both
 * in one step.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.bean.Classroom

class ConsoleClsRoomPopAdapter3_5(private val context: Context, private var data: List<Classroom>? = null) : BaseAdapter() {
    /**
     * The selection is kept as a classroom id, not a row position, so ticks follow ids. It starts
     * at 0, so any classroom whose id is 0 shows as ticked until a selection is made.
     */
    private var selectClassRoomID = 0//当前选中的班级id
    private var mIOnConsoleClsRoomPopListener :IOnConsoleClsRoomPopListener? = null
    interface IOnConsoleClsRoomPopListener{
        /**
         * 点击事件监听
         */
        fun onItemClick(bean: Classroom,position: Int)
    }

    fun setIOnConsoleClsRoomPopListener(iOnConsoleClsRoomPopListener: IOnConsoleClsRoomPopListener){
        mIOnConsoleClsRoomPopListener = iOnConsoleClsRoomPopListener
    }

    /**
     * A null list counts as empty, so the ListView asks for no rows before data is first set.
     */
    override fun getCount(): Int = when(data){
        null-> 0
        else-> data!!.size
    }

    /**
     * The list must already be set and the position must be in range, or this throws.
     */
    override fun getItem(position: Int): Any  = data!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder : ViewHolder?
        lateinit var currentView : View
        // A new row is inflated and its holder is cached in the view's tag. A recycled row reads
        // its holder back from the tag instead of looking its views up again.
        if (convertView == null){
            holder = ViewHolder()
            val inflate = LayoutInflater.from(context).inflate(R.layout.witget_console_cls_room_pop_list_item, parent, false)
            holder.run {
                rlConsoleClsRoom = inflate.findViewById(R.id.rlConsoleClsRoom)
                tvConsoleClsRoomText = inflate.findViewById(R.id.tvConsoleClsRoomText)
                cbConsoleClsRoom = inflate.findViewById(R.id.cbConsoleClsRoom)
                inflate.tag = this
            }
            currentView = inflate
        }else{
            //赋值
            holder = convertView.tag as ViewHolder
            currentView = convertView
        }
        //View复用，状态重置
        holder.rlConsoleClsRoom!!.setBackgroundResource(R.color.colorCommonConsoleTop)
        // Recycled rows keep their old checked state, so the checkbox is reset on every bind. For
        // example, with selectClassRoomID 12, only the row whose id is 12 is ticked.
        holder.cbConsoleClsRoom!!.isChecked = data!![position].id == selectClassRoomID

        //数据填充
        holder.tvConsoleClsRoomText!!.text = data!![position].name
        // The listeners are set again on every bind so that the captured position matches the row
        // being shown. The checkbox and the whole row both lead to the same check call.
        holder.cbConsoleClsRoom!!.setOnClickListener{
            check(position)
        }
        holder.rlConsoleClsRoom!!.setOnClickListener{
            check(position)
        }
        return currentView
    }

    fun check(position: Int){
        // The id is stored first so that notifyDataSetChanged redraws every checkbox from it,
        // overriding the toggle the checkbox made itself. The listener runs after the redraw, and
        // it runs even when the tapped classroom was already selected.
        selectClassRoomID = data!![position].id
        notifyDataSetChanged()
        mIOnConsoleClsRoomPopListener?.onItemClick(data!![position],position)
    }

    /**
     * 更新数据源
     */
    fun updateDataToAdapter(data: List<Classroom>,selectClassRoomID : Int){
        this.data = data
        this.selectClassRoomID = selectClassRoomID
        notifyDataSetChanged()
    }


    /**
     * Its fields stay null until getView fills them from a newly inflated row.
     */
    inner class ViewHolder{
        //根布局
        internal var rlConsoleClsRoom: RelativeLayout? = null
        //班级文本
        internal var tvConsoleClsRoomText: TextView? = null
        //班级选择框
        internal var cbConsoleClsRoom: CheckBox? = null
    }

}
