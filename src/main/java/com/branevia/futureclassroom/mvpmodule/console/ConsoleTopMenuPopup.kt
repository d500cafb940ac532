package com.branevia.futureclassroom.mvpmodule.console

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.utils.ToastUtil

class ConsoleTopMenuPopup(context: Context,val mIsShowScreenManager : Boolean) : PopupWindow() {

    private var mContext = context
    /**
     * Until menu() runs, each action just dismisses the popup; menu() replaces it, so passed
     * actions must dismiss it themselves.
     */
    private var mBroadcast: () -> Unit = {this@ConsoleTopMenuPopup.dismiss()}
    private var mClsMonitor: () -> Unit = {this@ConsoleTopMenuPopup.dismiss()}
    private var mScreen: () -> Unit = {this@ConsoleTopMenuPopup.dismiss()}

    init {
        init()
    }

    private fun init() {
        val rootView: View = LayoutInflater.from(mContext).inflate(R.layout.witget_console_top_menu, null)
        contentView = rootView
        // Broadcast and monitor clicks go through appType, so they run only when the registration
        // check passes; the screen-manager item shows only on a TS-9220 and asks no check.
        rootView.findViewById<TextView>(R.id.tvMenuItemBroadcast).setOnClickListener {
            appType(mBroadcast)
        }

        rootView.findViewById<TextView>(R.id.tvMenuItemClsMonitor).setOnClickListener {
            appType(mClsMonitor)
        }

        rootView.findViewById<TextView>(R.id.tvMenuItemScreen).apply {
            visibility = if (mIsShowScreenManager) View.VISIBLE else View.GONE
            setOnClickListener { mScreen() }
        }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With outside touches enabled, tapping outside the popup closes it.
        isFocusable = true
        isOutsideTouchable = true
    }

    /**
     * Java gets overloads taking only screen, or broadcast and screen.
     */
    @JvmOverloads
    fun menu(broadcast: () -> Unit = {}, clsMonitor: () -> Unit = {}, screen: () -> Unit) {
        mBroadcast = broadcast
        mClsMonitor = clsMonitor
        mScreen = screen
    }

    // Runs the action only if the registration info allows it, otherwise shows a toast
    fun appType(broadcast: () -> Unit = {}) {
        VersionControl.getRegisterInfo {
            if (it) broadcast() else ToastUtil.show(R.string.toast_app_type)
        }
    }
}
