/*
 * Bottom sheet offering normal, loop and random playback. Tapping an option closes the sheet and
 * reports a mode string together with that option's text. The suffix of the mode string depends on
 * the broadcast server type read from GlobalData.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData

/**
 * 音乐广播的播放模式选择（底部弹框）。选中后回调模式值（按广播服务器类型不同）和显示文字。
 */
class PlaybackModeBottomDialog(context: Context) : BottomSheetDialog(context) {

    interface OnSelectListener {
        fun onSelect(mode: String, modeTip: String)
    }

    private var onSelectListener: OnSelectListener? = null

    init {
        setContentView(R.layout.broadcast_dialog_playback_mode)
        // 88 版本服务器与旧版本服务器的模式名不同，与音乐界面的默认值 normal_play / normal_mode 对应
        val suffix = if (GlobalData.BroadcastInfo.is88Ip()) "_play" else "_mode"
        bind(R.id.broadcast_tv_mode_normal, "normal$suffix")
        bind(R.id.broadcast_tv_mode_loop, "loop$suffix")
        bind(R.id.broadcast_tv_mode_random, "random$suffix")
        findViewById<TextView>(R.id.tvCancel)?.setOnClickListener { dismiss() }
    }

    private fun bind(id: Int, mode: String) {
        // An id missing from the layout is skipped instead of failing.
        val tv = findViewById<TextView>(id) ?: return
        tv.setOnClickListener {
            // The sheet is dismissed before the callback; with no listener set, a tap only closes
            // it.
            dismiss()
            onSelectListener?.onSelect(mode, tv.text.toString())
        }
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        onSelectListener = listener
    }
}
