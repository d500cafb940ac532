/*
 * Shows a caller-supplied ListView as a dropdown popup of strings and reports which one was
 * picked. The constructor styles that list, gives it an adapter with an empty list and wires item
 * clicks. setData then fills the adapter. A click dismisses the popup and passes the clicked
 * string and its index to the listener. Both setData and setOnIAdapterClickListener must be called
 * before any item can be clicked, because the click handler dereferences both with !!.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.login.LoginPopListAdapter
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity

class LoginShowItemPopup : PopupWindow {

	private var mLoginPopListAdapter: LoginPopListAdapter? = null

	private var mListView: ListView? = null

	private var mDataList: ArrayList<String>? = null

	private var mIAdapterClickListener: OnAdapterClickListener? = null

	private var mContext: Context? = null

	/**
	 * The width goes straight to PopupWindow, so MATCH_PARENT is accepted; the height always wraps
	 * the list content.
	 */
	constructor(context: Context, listView: ListView, width: Int)//支持matchParent
			: super(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT) {
		this.mContext = context
		this.mListView = listView
		init()
	}

	private fun init() {
		//这里动态更改listView的样式
		mListView?.elevation=9f
		mListView?.setPadding(1,1,1,1)
		// The background is picked once, at construction: NIGHT_MODE 0 gives the day drawable and
		// any other value the night one, so later mode changes do not restyle an existing popup.
		if (SettingActivity.NIGHT_MODE == 0) {
			mListView?.setBackgroundResource(R.drawable.bg_login_show_ip_fillet)
		} else {
			mListView?.setBackgroundResource(R.drawable.bg_login_show_ip_fillet_night)
		}

		val params = LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, //listView宽度自适应
				LinearLayout.LayoutParams.WRAP_CONTENT

		)
		params.gravity = Gravity.CENTER_HORIZONTAL
		mListView?.dividerHeight = 1
		mListView?.layoutParams = params

		mListView?.onItemClickListener = object : AdapterView.OnItemClickListener {
			override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				dismiss()
				// The string is read from mDataList by the clicked position, so that list must
				// match what the adapter shows.
				mIAdapterClickListener!!.adapterClick(mDataList!![position], position)
			}

		}

		// The list stays empty until setData supplies items.
		mLoginPopListAdapter = LoginPopListAdapter(mContext, ArrayList())
		mListView?.adapter = mLoginPopListAdapter

		//设置外部可点击
		this.isOutsideTouchable = true
	}


	fun setData(dataList: ArrayList<String>) {

		mDataList = dataList

		mLoginPopListAdapter?.updateDataToAdapter(mDataList)

	}

	fun getData(): ArrayList<String> {
		// Throws if called before setData.
		return mDataList!!
	}

	fun setOnIAdapterClickListener(iAdapterClickListener: OnAdapterClickListener) {
		mIAdapterClickListener = iAdapterClickListener
	}

	interface OnAdapterClickListener {
		fun adapterClick(text: String, position: Int)
	}
}
