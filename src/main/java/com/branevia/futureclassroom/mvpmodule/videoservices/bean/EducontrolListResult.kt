/*
 * A response holding a nullable list of devices; each device has a nullable ip, display name and
 * classroom name, all defaulting to null.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.bean

/**
 * 教学设备（投屏接收端）列表：按 ip 对应到DLNA设备，显示巡课名称和教室名
 */
class EducontrolListResult(
    val data: List<EducontrolListBean>? = null
) {
    class EducontrolListBean(
        val ip: String? = null,
        /**
         * 投屏显示的设备名称
         */
        val inspection: String? = null,
        /**
         * 设备所在教室名称
         */
        val rename: String? = null
    )
}
