/*
 * Lists ClingDevice entries, one row each showing the screen name and class name, with rows
 * inflated from a fixed item layout and data read through the base adapter's getData. Tapping a
 * row posts the ClingDevice itself on the default EventBus, so whichever subscriber accepts that
 * type handles the selection.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDevice
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseRecyclerViewAdapter
import com.branevia.futureclassroom.utils.AppUtil
import com.branevia.futureclassroom.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

class SelectScreenDeviceRvAdapter(context: Context?)
    : BaseRecyclerViewAdapter<ClingDevice, SelectScreenDeviceRvAdapter.SelectMusicHolder>(context!!) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SelectMusicHolder {
        return SelectMusicHolder(mInflater.inflate(R.layout.adapter_select_screen_device_item, viewGroup, false))
    }

    override fun onBindViewHolder(holder: SelectMusicHolder, i: Int) {
        // When getData returns null for this position, nothing is bound, so a recycled row keeps
        // the text and click listener from its earlier binding.
        getData(i)?.let { data ->
            holder.itemView.findViewById<TextView>(R.id.tv_classroom_name).text = data.screenName
            holder.itemView.findViewById<TextView>(R.id.tv_class_name).text = data.className
            holder.itemView.setOnClickListener {
                // Rapid repeated taps only show a toast, so a quick double tap posts one selection
                // rather than two.
                if (AppUtil.isFastClick()) {
                    ToastUtil.show(R.string.fast_click_tips)
                    return@setOnClickListener
                }
                EventBus.getDefault().post(data)
            }
        }
    }

    inner class SelectMusicHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
