/*
 * Shows task entries in a RecyclerView, with one row per item holding the task name and a stop
 * icon. The list lives in taskList, which may be null and then counts as empty. updateTasks swaps
 * the whole list and redraws every row, while deleteTask removes matching rows in place and
 * animates each removal. A stop-icon click goes to onStopListener, which must be set before rows
 * are bound for clicks to be wired.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse

import java.util.ArrayList

class TaskListAdapter(var taskList: ArrayList<BroadcastWSResponse.TaskInfoArrayData>? = null) :
    RecyclerView.Adapter<TaskListAdapter.TaskListViewHolder>() {
    var onStopListener: OnStopListener? = null

    interface OnStopListener {
        fun onStop(taskInfoArrayData: BroadcastWSResponse.TaskInfoArrayData)
    }
    class TaskListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTaskName: TextView = itemView.findViewById(R.id.tvTaskName)
        val ivStop: ImageView = itemView.findViewById(R.id.ivStop)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_task_list, parent, false)
        return TaskListViewHolder(view)
    }

    override fun onBindViewHolder(holder: TaskListViewHolder, position: Int) {
        holder.tvTaskName.text = taskList!![position].taskName
        // A listener set after a row is bound reaches that row only when the row is bound again.
        onStopListener?.let {itLis ->
            holder.ivStop.setOnClickListener {
                // Reads the holder's position at click time rather than the bound position, so
                // rows shifted by deleteTask still report the right task.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) itLis.onStop(taskList!![pos])
            }
        }
    }

    override fun getItemCount(): Int {
        return taskList?.size ?: 0
    }

    fun updateTasks(newData: ArrayList<BroadcastWSResponse.TaskInfoArrayData>): Int {
        // Keeps the given list itself, because assignment does not copy it, and returns its size.
        taskList = newData
        notifyDataSetChanged()
        return taskList?.size ?: 0
    }

    /**
     * Removes every entry whose taskID equals the given one, so duplicates all go: IDs [a, b, a]
     * with a leave [b], removed at index 2 and then at index 0. It returns the remaining count, or
     * 0 when the list is null.
     */
    fun deleteTask(taskID: String): Int {
        taskList?.let { list ->
            // walk backwards so removing an item doesn't disturb the indices still to visit
            for (index in list.indices.reversed()) {
                if (list[index].taskID == taskID) {
                    list.removeAt(index)
                    notifyItemRemoved(index)
                }
            }
        }
        return taskList?.size ?: 0
    }
}
