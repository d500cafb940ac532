/*
 * Supplies the pages of the welcome ViewPager2: each StartBean becomes one page inflated from
 * item_start. Each page shows the bean's image, title and description resources. Each holder looks
 * up its three views once when it is created, and binding only sets resources.
 */
package com.branevia.futureclassroom.mvpmodule.start

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.branevia.futureclassroom.R

class StartVpAdapter(var mContext: Context, val mDataList: List<StartBean>) :
    RecyclerView.Adapter<StartVpAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_start, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == 3) return
        holder.ivImg!!.setImageResource(mDataList[position].imgRes)
        holder.tvStartTitle!!.setText(mDataList[position].titleRes)
        holder.tvStartDescription!!.setText(mDataList[position].descriptionRes)
    }

    /**
     * If the inflated layout lacks one of these ids, the field stays null and the !! in
     * onBindViewHolder throws.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImg: ImageView? = itemView.findViewById(R.id.ivImg)
        var tvStartTitle: TextView? = itemView.findViewById(R.id.tvStartTitle)
        var tvStartDescription: TextView? = itemView.findViewById(R.id.tvStartDescription)
    }
}
