/*
 * Shows broadcast terminals in a RecyclerView, one row per endpoint with its name and a status
 * line. update replaces the whole list and redraws it. Each row's click passes its terminal to the
 * single listener set through setOnItemClickListener.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse

/**
 * 广播终端列表：终端名、状态（离线 / 空闲 / 任务中及任务名），点击回调所选终端
 */
class TerminalListAdapter : RecyclerView.Adapter<TerminalListAdapter.TerminalViewHolder>() {

    interface OnItemClickListener {
        fun onClick(data: BroadcastWSResponse.EndPointsArray)
    }

    /**
     * Owned by the adapter: update copies the given items in, so later changes to the caller's
     * list are not seen.
     */
    private val terminals = ArrayList<BroadcastWSResponse.EndPointsArray>()

    private var onItemClickListener: OnItemClickListener? = null

    class TerminalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.broadcast_tv_terminal_name)
        val tvStatus: TextView = itemView.findViewById(R.id.broadcast_tv_terminal_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TerminalViewHolder =
        TerminalViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.broadcast_item_terminal, parent, false)
        )

    override fun onBindViewHolder(holder: TerminalViewHolder, position: Int) {
        val terminal = terminals[position]
        val context = holder.itemView.context
        // Falls back to the numeric endpoint id when the name is null, so a terminal with no name
        // and id 12 shows "12".
        holder.tvName.text = terminal.endpointName ?: terminal.endpointID.toString()
        // 状态 0 离线，2 正在执行任务，其余为空闲
        holder.tvStatus.text = when (terminal.status) {
            0 -> context.getString(R.string.broadcast_terminal_offline)
            // A busy terminal with no task name still shows the busy text, with "" in place of the
            // name.
            2 -> context.getString(R.string.broadcast_terminal_busy, terminal.taskName ?: "")
            else -> context.getString(R.string.broadcast_terminal_idle)
        }
        holder.itemView.setOnClickListener { onItemClickListener?.onClick(terminal) }
    }

    override fun getItemCount(): Int = terminals.size

    fun update(list: List<BroadcastWSResponse.EndPointsArray>) {
        terminals.clear()
        terminals.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
