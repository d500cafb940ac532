/*
 * Shows music categories as a single-selection list and reports the chosen category through
 * itemClick. update prepends an aggregate category holding every child of all given categories,
 * then reselects. selected moves the highlight by sending boolean payloads, which the
 * three-argument onBindViewHolder applies without a full rebind. currentSelect is the only
 * selection state and persists between update calls.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData

class MusicClassificationAdapter constructor(
    val itemClick: (MediaLibData.Data) -> Unit
) : RecyclerView.Adapter<MusicClassificationAdapter.ViewHolder>() {

    var data: MutableList<MediaLibData.Data>? = null
        private set
    /**
     * Index of the highlighted row. update does not reset it, so the old index is unhighlighted
     * when a different default is passed.
     */
    private var currentSelect = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_music_classification_item, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setBackgroundResource(
            if (currentSelect == position) R.drawable.bg_music_classification_selected else R.drawable.bg_music_classification
        )
        holder.itemView.findViewById<TextView>(R.id.className).typeface =
            Typeface.defaultFromStyle(if (currentSelect == position) Typeface.BOLD else Typeface.NORMAL)
        holder.itemView.findViewById<TextView>(R.id.className).text = data!![position].name
        holder.itemView.setOnClickListener {
            selected(position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind, which the superclass routes to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            holder.itemView.setBackgroundResource(
                if (payloads[0] as Boolean) R.drawable.bg_music_classification_selected else R.drawable.bg_music_classification
            )
            holder.itemView.findViewById<TextView>(R.id.className).typeface =
                Typeface.defaultFromStyle(if (payloads[0] as Boolean) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * The passed list is modified in place. With 3 categories of 2, 1 and 4 children, it becomes 4
     * entries, and index 0 holds all 7 children, so defaultSelect 0 picks the aggregate.
     */
    fun update(data: MutableList<MediaLibData.Data>, defaultSelect: Int = 0) {
        val list = mutableListOf<MediaLibData.Data.Children>()
        data.forEach { list.addAll(it.children) }
        data.add(0, MediaLibData.Data("全部", list))
        this.data = data
        notifyDataSetChanged()
        selected(defaultSelect)
    }

    private fun selected(position: Int) {
        // Reselecting the current row skips the unhighlight step but still refreshes that row and
        // calls itemClick again.
        if (currentSelect != position) {
            notifyItemChanged(currentSelect, false)
        }
        currentSelect = position
        notifyItemChanged(currentSelect, true)
        itemClick(data!![currentSelect])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
