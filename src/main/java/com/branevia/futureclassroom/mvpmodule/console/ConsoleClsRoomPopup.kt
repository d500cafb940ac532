/*
 * Wraps the given ListView in a PopupWindow of the given width and height. It puts a
 * ConsoleClsRoomPopAdapter behind the list, starting from an empty list. The init block stores the
 * context and list view and then styles both, so the adapter exists before any setter runs.
 * setData passes a non-empty list to the adapter and keeps it for the data getter. Selection
 * clicks reach the listener given to setIOnConsoleClsRoomPopListener, which forwards it to the
 * adapter.
 */
package com.branevia.futureclassroom.mvpmodule.console

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao

import java.util.ArrayList

/*
 *   desc   : 控制台 班级列表
 *
 */
class ConsoleClsRoomPopup(context: Context, listView: ListView, width: Int, height: Int) : PopupWindow(listView, width, height) {
    private var mContext: Context
    private var mListView: ListView
    private var mIAdapterClickListener: OnAdapterClickListener? = null
    private var mDataList: List<UserIdInfoDao>? = null
    private var mConsoleClsRoomPopAdapter: ConsoleClsRoomPopAdapter? = null
    private fun init() {
        mListView.elevation = 9f
        //不设置或设置为wrap_content，popwindow的高度会扩展到实际需要的大小，
        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        mListView.overScrollMode = ListView.OVER_SCROLL_NEVER
        // The divider is one pixel tall, not one dp.
        mListView.dividerHeight = 1
        mListView.layoutParams = params
        mListView.isVerticalScrollBarEnabled = false
        mConsoleClsRoomPopAdapter = ConsoleClsRoomPopAdapter(mContext, ArrayList())
        mListView.adapter = mConsoleClsRoomPopAdapter
        isOutsideTouchable = false
        setBackgroundDrawable(mContext.getDrawable(R.drawable.bg_console_common_pop_shape_fillet))
    }

    fun setData(dataList: List<UserIdInfoDao>) {
        // An empty list is ignored, so the popup keeps showing its previous entries.
        if (dataList.isNotEmpty()) {
            mDataList = dataList
            if (mConsoleClsRoomPopAdapter != null) {
                mConsoleClsRoomPopAdapter!!.updateDataToAdapter(mDataList!!)
            }
        }
    }

    fun setIOnConsoleClsRoomPopListener(iOnConsoleClsRoomPopListener: ConsoleClsRoomPopAdapter.IOnConsoleClsRoomPopListener) {
        if (mConsoleClsRoomPopAdapter != null) {
            mConsoleClsRoomPopAdapter!!.setIOnConsoleClsRoomPopListener(iOnConsoleClsRoomPopListener)
        }
    }

    val data: List<UserIdInfoDao>
        get() = mDataList!!

    fun setOnIAdapterClickListener(iAdapterClickListener: OnAdapterClickListener) {
        mIAdapterClickListener = iAdapterClickListener
    }

    interface OnAdapterClickListener {
        fun adapterClick(userIdInfoDao: UserIdInfoDao, position: Int)
    }

    /**
     * Assigns mListView and mContext before calling init(), which reads both.
     */
    init {
        mListView = listView
        mContext = context
        init()
    }
}
