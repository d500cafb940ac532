/*
 * Binds each ConsoleScenesBean to a grid cell whose selected state, text colour and icon follow
 * the bean's hasSelect flag, and passes taps on to the IAdapterClickListener. The first two
 * positions are treated as built-in modes that draw a drawable icon, while the rest show their
 * strIcon as text. setSelect and setDataList change the data and then redraw the whole list.
 */
package com.branevia.futureclassroom.mvpmodule.scenes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesBean
import com.branevia.futureclassroom.mvpmodule.interfaces.IAdapterClickListener
import com.branevia.futureclassroom.utils.OperationPromptHelper
import com.branevia.futureclassroom.widget.IconView

class ScenesAdapter(
        /**当前上下文**/
        private val mContext: Context
        /**场景数据**/
        , var mDataList: MutableList<ConsoleScenesBean>
        /**点击事件接口**/
        , private var mIAdapterClickListener: IAdapterClickListener)
    : RecyclerView.Adapter<ScenesAdapter.ViewHolder>() {

    //当前选中项
    private var mSelectPosition = 0

    /**
     * 创建场景项的布局
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the layout's root parameters resolve against
        // the RecyclerView, while leaving it to the RecyclerView to attach the view.
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_sences_item, parent, false))
    }

    /**
     * The tap is reported only through OperationPromptHelper.check, whose block calls adapterClick
     * with the position this holder was bound at.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        //显示场景的名称
        holder.tvConsoleScenesText.text = mDataList[position].name!!
        //设置当前点击方块栏的状态
        holder.llConsoleScenes.isSelected = mDataList[position].hasSelect
        //根据当前场景的选择状态来显示状态颜色
        val color = if (mDataList[position].hasSelect) R.color.colorWhite else R.color.colorCommonConsoleScenesText
        //设置点中场景后文字的颜色
        holder.tvConsoleScenesText.setTextColor(ContextCompat.getColor(mContext, color))
        // For positions 0 and 1, strIcon holds two drawable resource ids joined by a colon, idle
        // first and highlighted second. For example, "11:22" draws 22 when selected and 11
        // otherwise. Each branch resets what the other branch sets, clearing the text here and the
        // background below, because holders are reused across positions.
        if (position < 2) {
            //两个默认场景不显示文字图标
            holder.ivConsoleScenesIcon.text = ""
            //根据当前场景的选择状态来显示状态的图标
            val icons = mDataList[position].strIcon!!.split(":")
            //选中显示醒目白色图标，未选中显示深灰色图标
            holder.ivConsoleScenesIcon.setBackgroundResource(icons[if (mDataList[position].hasSelect) 1 else 0].toInt())
        } else {
            //两个默认功能取消图标
            holder.ivConsoleScenesIcon.background = null
            //根据当前场景的选择状态来显示状态颜色
            holder.ivConsoleScenesIcon.setTextColor(ContextCompat.getColor(mContext, color))
            //其他场景显示自己的图标
            holder.ivConsoleScenesIcon.text = mDataList[position].strIcon
        }
        if (mDataList[position].hasSelect) {
            mSelectPosition = position
        }
        //场景项点击事件
        holder.llConsoleScenes.setOnClickListener { view ->
            OperationPromptHelper.check(view.context){
                //回调当前点击
                mIAdapterClickListener.adapterClick(view, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * 更换场景数据
     * @param dataList MutableList<ConsoleScenesBean> 要切换到的场景数据
     */
    fun setDataList(dataList: MutableList<ConsoleScenesBean>) {
        //切换数据
        mDataList = dataList
        //刷新显示
        notifyDataSetChanged()
    }


    /**
     * 设置当前场景那个状态处于选中状态
     * @param id String 当前要选择的场景状态id
     */
    fun setSelect(id: String) {
        // Every row's flag is rewritten, not just the matching one, so the previously selected row
        // is cleared. An id that matches no row leaves every row unselected.
        for (i in mDataList.indices) {
            //遍历所有场景数据，如果传递过来的id和当前便利到的场景数据的id一致，这当前设置为选中
            mDataList[i].hasSelect = mDataList[i].id == id
        }
        //刷新数据显示
        notifyDataSetChanged()
    }

    /**
     * 场景item控件的初始化
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //默认和拓展场景的点击布局点击区域
        var llConsoleScenes: LinearLayout
        //默认场景显示图片图标，拓展场景显示文字图标
        var ivConsoleScenesIcon: IconView
        //默认和拓展场景的文字，显示处理切换场景信息以外的数据
        var tvConsoleScenesText: TextView

        /**
         * The views are looked up once per holder, so onBindViewHolder only sets values on them.
         */
        init {
            llConsoleScenes = itemView.findViewById(R.id.llConsoleScenes)
            ivConsoleScenesIcon = itemView.findViewById(R.id.ivConsoleScenesIcon)
            tvConsoleScenesText = itemView.findViewById(R.id.tvConsoleScenesText)
        }
    }
}
