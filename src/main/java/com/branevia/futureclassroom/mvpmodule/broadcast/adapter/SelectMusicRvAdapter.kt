/*
 * Lists MediaLibData.Data.Children by name and reuses the folder-item layout with its iv_into
 * image hidden. A tap posts the tapped Children on the default EventBus. Because Children is a
 * different type from the Data that the folder adapter posts, subscribers can tell a song pick
 * from a folder pick.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseRecyclerViewAdapter
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.widget.NavigationTab
import org.greenrobot.eventbus.EventBus

class SelectMusicRvAdapter : BaseRecyclerViewAdapter<MediaLibData.Data.Children,SelectMusicRvAdapter.SelectMusicHolder>{
    constructor(context: Context?) : super(context!!)

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SelectMusicHolder {
        var view: View = mInflater.inflate(R.layout.adapter_select_music_folder_item,viewGroup,false)
        return SelectMusicHolder(view)
    }

    override fun onBindViewHolder(holder: SelectMusicHolder, i: Int) {
        var data = getData(i)
        if (data!=null){
            // This is set on every bind, so recycled rows from this adapter always keep iv_into
            // hidden.
            holder.itemView.findViewById<ImageView>(R.id.iv_into).visibility = View.GONE
            holder.itemView.findViewById<NavigationTab>(R.id.nt_music_folder_name).setLabel(data.name.toString())
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_item).setOnClickListener{
                // The object posted is the same Children instance that getData(i) returned for
                // this row.
                EventBus.getDefault().post(data)
            }
        }
    }

    inner class SelectMusicHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
