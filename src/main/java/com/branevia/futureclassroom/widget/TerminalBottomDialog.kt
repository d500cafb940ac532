/*
 * A bottom-sheet dialog that lists terminals in a RecyclerView split by a line drawable, with a
 * cancel text that closes it. setData and setOnItemClickListener both go to the single adapter
 * built in init and return the dialog, so calls can be chained before show. Choosing an item
 * closes the sheet before the caller's callback runs.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.adapter.TerminalListAdapter

class TerminalBottomDialog(context: Context) : BottomSheetDialog(context) {

    private var terminalListAdapter: TerminalListAdapter

    init {
        // setContentView must come before the lookups. The layout must contain rvTerminalList and
        // tvCancel, or the !! calls throw.
        setContentView(R.layout.dialog_bottom_terminal)


        findViewById<RecyclerView>(R.id.rvTerminalList)!!.layoutManager=LinearLayoutManager(context)
        val dividerItemDecoration= DividerItemDecoration(context,DividerItemDecoration.VERTICAL)
        val drawerDecoration : Drawable = context.getDrawable(R.drawable.split_line_1)!!
        dividerItemDecoration.setDrawable(drawerDecoration)
        findViewById<RecyclerView>(R.id.rvTerminalList)!!.addItemDecoration(dividerItemDecoration)
        // Created here so the non-null property is set before setData or setOnItemClickListener
        // can use it.
        terminalListAdapter = TerminalListAdapter()
        findViewById<RecyclerView>(R.id.rvTerminalList)!!.adapter=terminalListAdapter
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            dismiss()
        }
    }

    fun setData(terminalList:List<BroadcastWSResponse.EndPointsArray>):TerminalBottomDialog{
        // The list is handed to the adapter's update as is.
        terminalListAdapter.update(terminalList)
        return this
    }

    fun setOnItemClickListener(onItemClickListener: TerminalListAdapter.OnItemClickListener):TerminalBottomDialog{
        // Wraps the caller's listener so the dialog dismisses first and then forwards the chosen
        // item.
        terminalListAdapter.setOnItemClickListener(object :TerminalListAdapter.OnItemClickListener{
            override fun onClick(data: BroadcastWSResponse.EndPointsArray) {
                dismiss()
                onItemClickListener.onClick(data)
            }
        })
        return this
    }
}
