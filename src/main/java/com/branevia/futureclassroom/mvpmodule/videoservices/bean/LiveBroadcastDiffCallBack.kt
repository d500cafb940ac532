/*
 * A DiffUtil callback over two fixed lists of LiveBroadcastListBean. Rows match by id, and a
 * matched row counts as unchanged only when all five compared fields are equal.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.bean

import androidx.recyclerview.widget.DiffUtil

/**
 * 直播列表刷新的差异比较：同一 id 为同一条直播，名称、创建人、在线人数、封面或置顶变化时重新绑定
 */
class LiveBroadcastDiffCallBack(
    private val oldList: List<LiveBroadcastListBean>,
    private val newList: List<LiveBroadcastListBean>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // play_url, rtmp_url, stream_addr, create_time, type and status are not compared, so a
        // change only in those fields does not rebind the row.
        return old.name == new.name &&
            old.create_name == new.create_name &&
            old.online_nums == new.online_nums &&
            old.picture == new.picture &&
            old.personaltop_id == new.personaltop_id
    }
}
