/*
 * Generic RecyclerView adapter base that keeps its items in a mutable list and gives subclasses a
 * LayoutInflater for their view holders.
 */
package com.branevia.futureclassroom.base

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<D, V : RecyclerView.ViewHolder>(
    var mContext: Context
) :
    RecyclerView.Adapter<V>() {

    private var data: MutableList<D> = ArrayList()

    @JvmField
    var mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    public fun getData(): MutableList<D> {
        return data;
    }

    public fun setData(data: MutableList<D>) {
        // Replaces the list without notifying, so callers must refresh the adapter themselves.
        this.data = data;
    }

    public fun addData(data: List<D>) {
        val start = this.data.size
        (this.data ).addAll(data);
        // Appending 3 items to a list of size 5 notifies insertion at positions 5 to 7.
        notifyItemRangeInserted(start, data.size)
    }

    public fun getData(position: Int): D {
        return data[position]
    }

    override fun getItemCount() = data.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
