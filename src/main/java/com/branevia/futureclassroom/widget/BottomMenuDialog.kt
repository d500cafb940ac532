/*
 * Shows a bottom-anchored, full-width dialog that lists the given strings in a RecyclerView and
 * hands item clicks to the caller's listener. All setup runs once from init when the dialog is
 * constructed. A cancel text view closes the dialog.
 */
package com.branevia.futureclassroom.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseRecyclerAdapter
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.resource.BottomMenuAdapter
import com.branevia.futureclassroom.utils.RecyclerViewUtil

class BottomMenuDialog(context: Context, var mDataList: MutableList<String>, var mOnItemClickListener: BaseRecyclerAdapter.OnItemClickListener) : Dialog(context, R.style.UploadDialog){

    init {
        initDialog(context)
    }

    private fun initDialog(context: Context) {
        setCanceledOnTouchOutside(false)
        val view = View.inflate(context, R.layout.dialog_resource_upload, null)

        // A NIGHT_MODE of 0 picks the day background; any other value picks the night drawable.
        if (SettingActivity.NIGHT_MODE == 0)
            view.background = ContextCompat.getDrawable(context, R.drawable.bg_resource_upload_top_shape_fillet)
        else
            view.background = ContextCompat.getDrawable(context, R.drawable.bg_resource_upload_top_shape_fillet_night)

        setContentView(view)
        setCancelable(true)
        // These calls run after the earlier false setting, so back presses and outside touches
        // both cancel the dialog.
        setCanceledOnTouchOutside(true)
        val mWindow = window
        mWindow?.setGravity(Gravity.BOTTOM)

        // Stretch the dialog across the full screen width
        val lp = mWindow?.attributes
        lp?.width = context.resources.displayMetrics.widthPixels
        // Writing the attributes back applies the new width, for example 1080 pixels on a
        // 1080-wide screen.
        mWindow?.attributes = lp

        val recyclerBottomBar = view.findViewById<RecyclerView>(R.id.recyclerBottomBar)

        RecyclerViewUtil.init(recyclerBottomBar, context) {
            val adapter = BottomMenuAdapter(context, mDataList, R.layout.item_bottom_dialog)
            // Parent, view and position pass through unchanged, and an item click does not dismiss
            // the dialog.
            adapter.setOnItemClickListener { parent, view, position ->
                mOnItemClickListener.onItemClick(parent, view, position)
            }
            it.adapter = adapter
        }

        val tvUploadCancel = view.findViewById<TextView>(R.id.tvUploadCancel)

        tvUploadCancel.setOnClickListener {
            dismiss()
        }

    }

}
