/*
 * Adapter for the class monitor picker. Each row shows an entry's name, and tapping a row posts
 * that LiveBroadcastListBean itself on the default EventBus, so any subscriber to that type
 * receives the chosen entry. A row is left unbound when getData returns null for its position.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseRecyclerViewAdapter
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import org.greenrobot.eventbus.EventBus

class SelectClassMonitorRvAdapter(context: Context?) :
    BaseRecyclerViewAdapter<LiveBroadcastListBean, SelectClassMonitorRvAdapter.SelectMusicHolder>(context!!) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SelectMusicHolder {
        return SelectMusicHolder(mInflater.inflate(R.layout.adapter_select_class_monitor_item, viewGroup, false))
    }

    override fun onBindViewHolder(iHolder: SelectMusicHolder, i: Int) {
        val classMonitorListBean = getData(i)
        if (classMonitorListBean != null) {
            iHolder.itemView.findViewById<TextView>(R.id.tv_class_monitor_name).text = classMonitorListBean.name
            // The listener captures this row's bean. Rebinding a recycled holder replaces the
            // listener, so a tap always posts the bean currently shown.
            iHolder.itemView.setOnClickListener {
                val eventBus = EventBus.getDefault()
                eventBus.post(classMonitorListBean)
            }
        }
    }

    inner class SelectMusicHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
