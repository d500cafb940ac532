/*
 * Shows a list of MediaLibData.Data.Children names, each row with a checkbox, and keeps the picked
 * items in selectedData for callers to read. update swaps in a new list and redraws every row.
 * onBindViewHolder works out each row's checkbox and text color from whether the item is in
 * selectedData. A tap toggles the checkbox, adds or removes the item, recolors the name and then
 * calls itemSelectListener. After changing selectedData from outside, callers use the
 * notifyCanceled methods to redraw.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import kotlinx.android.synthetic.main.adapter_musics_item.view.*

class MusicsAdapter(val itemSelectListener: () -> Unit) : RecyclerView.Adapter<MusicsAdapter.ViewHolder>() {

    private var data: MutableList<MediaLibData.Data.Children>? = null

    // Items are matched by equals through contains and remove. Binding reads this list, so changes
    // made from outside show up once a notify method is called.
    var selectedData: ArrayList<MediaLibData.Data.Children> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_musics_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tv_music_name.text = data!![position].name
        val isInSelect = selectedData.contains(data!![position])
        // A selected row uses colorLoginBtSignIn. Otherwise the name is black when
        // SettingActivity.NIGHT_MODE is 0 and white for any other value.
        holder.itemView.tv_music_name.setTextColor(holder.itemView.tv_music_name.resources.getColor(
                if (isInSelect) R.color.colorLoginBtSignIn else
                    if(SettingActivity.NIGHT_MODE == 0) R.color.colorBlack else R.color.colorWhite
            ))
        holder.itemView.cb_select.isChecked = isInSelect

        holder.itemView.setOnClickListener {
            // The new state comes from flipping the checkbox, so the checkbox and the list
            // membership change together.
            holder.itemView.cb_select.isChecked = !holder.itemView.cb_select.isChecked
            if (holder.itemView.cb_select.isChecked) {
                selectedData.add(data!![position])
                holder.itemView.tv_music_name.setTextColor(holder.itemView.tv_music_name.context.resources.getColor(R.color.colorLoginBtSignIn))
            } else {
                selectedData.remove(data!![position])
                holder.itemView.tv_music_name.setTextColor(holder.itemView.tv_music_name.resources.getColor(if (SettingActivity.NIGHT_MODE == 0) R.color.colorBlack else R.color.colorWhite))
            }
            // This runs after selectedData has changed, so the listener sees the new selection.
            itemSelectListener.invoke()
        }
    }

    // This is zero before the first update, or after update is given null.
    override fun getItemCount(): Int = data?.size ?: 0

    fun update(newData: MutableList<MediaLibData.Data.Children>?) {
        data = newData
        notifyDataSetChanged()
    }

    fun getData(): MutableList<MediaLibData.Data.Children>? {
        return data
    }

    fun notifyCanceledSelect(music: MediaLibData.Data.Children) {
        // Only the row holding music is redrawn, and it picks up its state from selectedData
        // again.
        notifyItemChanged(data!!.indexOf(music))
    }

    fun notifyCanceledAllSelect() {
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
