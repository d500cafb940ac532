/*
 * A mutable bean for one on-demand video entry, with fields defaulting to 0, false or null.
 * isPersonalTop is derived from personaltop_id. A null value, "" and "0" all count as not pinned,
 * while any other string, such as "12", counts as pinned.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.bean

import android.text.TextUtils

/**
 * 点播视频列表的一项
 */
class VideoListBean {
    var id: Int = 0

    var video_name: String? = null

    /**
     * 上传者
     */
    var user_name: String? = null

    var grade_name: String? = null

    var subject_name: String? = null

    /**
     * 图片、视频地址的前缀
     */
    var source_url: String? = null

    /**
     * 缩略图路径
     */
    var thumbnail_picture: String? = null

    /**
     * 播放 / 投屏地址
     */
    var rtmp_url: String? = null

    /**
     * 是否加密
     */
    var have_password: Boolean = false

    var password: String? = null

    /**
     * 是否已转码（转码后才能投屏）
     */
    var transform_status: Boolean = false

    /**
     * 置顶记录 id，未置顶时为空或 "0"
     */
    var personaltop_id: String? = null

    /**
     * 是否已置顶
     */
    val isPersonalTop: Boolean
        get() = !TextUtils.isEmpty(personaltop_id) && personaltop_id != "0"
}
