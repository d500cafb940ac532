/*
 * A mutable bean for one list entry, with every field defaulting to 0 or null.
 * LiveBroadcastDiffCallBack matches entries by id and compares only some of these fields.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.bean

/**
 * 直播 / 班级监控列表的一项
 */
class LiveBroadcastListBean {
    /**
     * Identity key that the diff callback uses to match old and new rows.
     */
    var id: Int = 0

    /**
     * 直播名称（班级监控为教室名）
     */
    var name: String? = null

    /**
     * 封面图片路径（相对服务器地址）
     */
    var picture: String? = null

    /**
     * 观看地址
     */
    var play_url: String? = null

    /**
     * 推流 / 投屏地址
     */
    var rtmp_url: String? = null

    /**
     * 推流地址（直播详情里显示）
     */
    var stream_addr: String? = null

    /**
     * 置顶记录 id，未置顶时为空
     */
    var personaltop_id: String? = null

    var create_name: String? = null

    var create_time: String? = null

    /**
     * 在线观看人数
     */
    var online_nums: Int = 0

    /**
     * 直播类型；3、4 为班级监控类
     */
    var type: Int = 0

    /**
     * 1 为开启
     */
    var status: Int = 0
}
