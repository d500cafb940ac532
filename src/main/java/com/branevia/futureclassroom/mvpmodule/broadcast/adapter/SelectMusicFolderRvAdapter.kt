/*
 * Lists MediaLibData.Data folders by name, using the inflater and the getData(i) lookup from
 * BaseRecyclerViewAdapter. When a row is tapped, the whole Data object is posted on the default
 * EventBus. Subscribers, not this adapter, decide what happens next.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseRecyclerViewAdapter
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.widget.NavigationTab
import org.greenrobot.eventbus.EventBus

class SelectMusicFolderRvAdapter : BaseRecyclerViewAdapter<MediaLibData.Data,SelectMusicFolderRvAdapter.SelectMusicFolderHolder> {
    /**
     * A null context throws here, because of the !! operator.
     */
    constructor(context: Context?) : super(context!!)

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SelectMusicFolderHolder {
        var view: View = mInflater.inflate(R.layout.adapter_select_music_folder_item,viewGroup,false)
        return SelectMusicFolderHolder(view)
    }

    override fun onBindViewHolder(holder: SelectMusicFolderHolder, i: Int) {
        var data = getData(i)
        if (data!=null){
            // Calling toString on the name means a null name shows as the text "null".
            holder.itemView.findViewById<NavigationTab>(R.id.nt_music_folder_name).setLabel(data.name.toString())
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_item).setOnClickListener{
                // EventBus routes events by their class, so only subscribers that take
                // MediaLibData.Data receive this.
                EventBus.getDefault().post(data)
            }
        }
    }

    inner class SelectMusicFolderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
