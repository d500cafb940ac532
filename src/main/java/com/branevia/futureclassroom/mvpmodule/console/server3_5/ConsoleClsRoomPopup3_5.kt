/*
 * Shows the classroom adapter's list in a full-width popup window. The constructor builds a
 * ListView bound to a new adapter, wraps it in a translucent LinearLayout that dismisses the popup
 * when tapped, and makes that layout the content. setData and setIOnConsoleClsRoomPopListener only
 * forward to the adapter, so the caller supplies the list and receives selections through this
 * popup.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.bean.Classroom

/**
 * The height argument goes to the superclass and is applied again at the end of init, so it is the
 * final height. The width is always MATCH_PARENT.
 */
class ConsoleClsRoomPopup3_5(context: Context, height : Int) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, height) {
    private lateinit var mListView: ListView
    private var mConsoleClsRoomPopAdapter: ConsoleClsRoomPopAdapter3_5? = null

    init {
        // Being focusable and outside-touchable, together with the transparent background set
        // below, lets a touch outside the window dismiss it.
        this.isFocusable = true
        this.isOutsideTouchable = true
       //点击空白处消失
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)))
        mListView = ListView(context)
        //设置PopupWindow的属性
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // This WRAP_CONTENT height is temporary, because init later sets the height back to the
        // constructor argument.
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置listview的背景
        mListView.setBackgroundResource(R.color.colorWhite)
        mListView.isVerticalScrollBarEnabled = false
        //创建数据适配器
        mConsoleClsRoomPopAdapter = ConsoleClsRoomPopAdapter3_5(context)
        //设置adapter
        mListView.adapter = mConsoleClsRoomPopAdapter
        //创建整个弹出的视图
        val child = LinearLayout(context)
        //colorTranslucent
        child.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTranslucent))
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = height
        // The 5-pixel top padding leaves a strip of the translucent layout showing above the list.
        child.setPadding(0, 5, 0, 0)
        // Only taps on the layout area outside the list reach this handler. Taps on rows go to the
        // adapter's own click listeners instead, which do not dismiss the popup here.
        child.setOnClickListener {
            //点击的时候消失
            dismiss()
        }
        child.addView(mListView)
        this.contentView = child
    }

    /**
     * 设置数据
     */
    fun setData(dataList: List<Classroom>,selectClassRoomID : Int) {
        // The adapter is created in init, so the safe call always reaches it after construction.
        mConsoleClsRoomPopAdapter?.updateDataToAdapter(dataList,selectClassRoomID)
    }

    fun setIOnConsoleClsRoomPopListener(iOnConsoleClsRoomPopListener: ConsoleClsRoomPopAdapter3_5.IOnConsoleClsRoomPopListener) {
        mConsoleClsRoomPopAdapter?.setIOnConsoleClsRoomPopListener(iOnConsoleClsRoomPopListener)
    }

}
