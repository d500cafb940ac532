/*
 * Bottom sheet listing speeds 1 to 10; tapping a row closes it and passes the chosen number to the
 * listener.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.branevia.futureclassroom.R

/**
 * 文本播报的语速选择（底部弹框），语速 1~10，默认 5。
 */
class PlaybackSpeedBottomDialog(context: Context) : BottomSheetDialog(context) {

    interface OnClickListener {
        fun onClick(speed: Int)
    }

    private var onClickListener: OnClickListener? = null

    init {
        setContentView(R.layout.broadcast_dialog_playback_speed)
        val speeds = (1..10).toList()
        // The non-null assertion throws if the layout has no such list.
        val listView = findViewById<ListView>(R.id.broadcast_lv_speed)!!
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, speeds)
        listView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            // A list position maps to the same index in speeds, so row 0 reports 1 and row 9
            // reports 10.
            onClickListener?.onClick(speeds[position])
        }
        findViewById<TextView>(R.id.tvCancel)?.setOnClickListener { dismiss() }
    }

    /**
     * Returns the dialog so the call can be chained with show().
     */
    fun setOnClickListener(listener: OnClickListener): PlaybackSpeedBottomDialog {
        onClickListener = listener
        return this
    }
}
