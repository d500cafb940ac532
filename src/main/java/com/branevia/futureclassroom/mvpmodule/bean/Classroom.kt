/*
 * Holds one classroom the user can control: its id and name, its control devices with IP, MAC and
 * model, and the ids of its broadcast terminals.
 */
package com.branevia.futureclassroom.mvpmodule.bean

/**
 * 用户可控制的教室（3.5 及以上服务器的教室列表接口）
 */
class Classroom {
    var id: Int = 0

    var name: String? = null

    /**
     * 教室中的中控设备；第一个是主控
     */
    var devices: List<Device>? = null

    /**
     * 教室中的IP广播终端ID
     */
    var broadcast: List<Int>? = null

    class Device {
        var ip: String? = null
        var mac: String? = null

        /**
         * 设备型号，例如 TS-9230P
         */
        var device_type: String? = null
    }
}
