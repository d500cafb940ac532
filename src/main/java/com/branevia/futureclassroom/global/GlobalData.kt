/*
 * Holds the login session in memory: server IP, access token, the selected classroom, the device
 * model and the IP broadcast server settings. currentClassroomIP is worked out on each read. It
 * prefers the first device of currentClassroom and otherwise looks up the local console table by
 * currentClassroomID. The nested UserInfo and BroadcastInfo objects hold user and broadcast data,
 * and each has its own way to be reset.
 */
package com.branevia.futureclassroom.global

import com.branevia.futureclassroom.mvpmodule.bean.Classroom
import com.branevia.futureclassroom.mvpmodule.greendao.utils.ConsoleDaoUtil

/**
 * 登录后的全局数据（内存中，退出登录或下次启动会清空）
 */
object GlobalData {

    /**
     * 当前登录的服务器IP
     */
    var CURRENT_LOGIN_SERVER_IP: String? = null

    /**
     * 接口 access_token
     */
    var LOGIN_ACCESS_TOKEN: String? = null

    /**
     * 当前教室ID，0 表示还未选择教室
     */
    var currentClassroomID: Int = 0

    /**
     * 当前教室名称
     */
    var currentClassroomName: String = ""

    /**
     * 当前教室（3.5 及以上服务器）
     */
    var currentClassroom: Classroom? = null

    /**
     * 当前教室主控设备的IP（3.5 以下服务器的教室保存在本地教室表中）
     */
    val currentClassroomIP: String?
        get() = currentClassroom?.devices?.firstOrNull()?.ip
            ?: ConsoleDaoUtil.getInstance().queryConsoleClsRoomById(currentClassroomID.toLong())?.ip

    /**
     * 用户可控制的教室列表（3.5 及以上服务器）
     */
    var classroomList: List<Classroom>? = null

    /**
     * 当前教室主控设备型号，例如 TS-9230P
     */
    var deviceType: String? = null
        /**
         * Only setDeviceType and emptyClassroom change the model, so Java and Kotlin callers
         * outside this object can only read it.
         */
        private set

    /**
     * 当前设备是否支持语音转写
     */
    var isSupportTranslate = false

    /**
     * 是否经由启动页进入APP
     */
    private var enterAppFromStartUpActivity = false

    fun setEnterAppFromStartUpActivity(isEnter: Boolean) {
        enterAppFromStartUpActivity = isEnter
    }

    fun isEnterAppFromStartUpActivity(): Boolean = enterAppFromStartUpActivity

    /**
     * The JvmName gives Java callers the name updateDeviceType for this setter.
     */
    @JvmName("updateDeviceType")
    fun setDeviceType(type: String?) {
        deviceType = type
    }

    /**
     * 清空当前教室信息
     */
    fun emptyClassroom() {
        // After this runs, currentClassroomIP falls through to the local table lookup with id 0.
        currentClassroom = null
        currentClassroomID = 0
        currentClassroomName = ""
        classroomList = null
        deviceType = null
    }

    /**
     * 退出登录，清空用户相关数据
     */
    fun logout() {
        // Also clears the classroom through emptyClassroom; BroadcastInfo is not reset here and
        // needs its own exit call.
        LOGIN_ACCESS_TOKEN = null
        UserInfo.LOGIN_TOKEN = ""
        UserInfo.USER_ID = 0
        UserInfo.USER_NAME = ""
        UserInfo.USER_AVATAR_PATH = null
        UserInfo.USER_ROLENAME = emptyList()
        emptyClassroom()
    }

    /**
     * 登录用户信息
     */
    object UserInfo {
        var LOGIN_TOKEN: String = ""
        var USER_ID: Int = 0
        var USER_NAME: String = ""
        var USER_AVATAR_PATH: String? = null
        var USER_ROLENAME: List<String> = emptyList()
    }

    /**
     * IP广播服务器信息
     */
    object BroadcastInfo {
        /**
         * 广播服务器是否为 88 版本（端口、指令名都与旧版本不同）
         */
        @get:JvmName("is88IpValue")
        @set:JvmName("set88IpValue")
        var is88Ip = false

        /**
         * The property's JVM getter is renamed to is88IpValue, which leaves the name is88Ip() free
         * for this function so Java callers can use it.
         */
        fun is88Ip(): Boolean = is88Ip

        var connect_server_broadcast_ip: String? = null
        var connect_server_broadcast_password: String? = null
        var broadcastIPToken: String? = null

        /**
         * 文字广播的TTS引擎名称
         */
        var engineName: String? = null

        /**
         * 退出登录时清空广播服务器信息
         */
        fun exit() {
            // Puts every BroadcastInfo field back to its starting value.
            is88Ip = false
            connect_server_broadcast_ip = null
            connect_server_broadcast_password = null
            broadcastIPToken = null
            engineName = null
        }
    }
}
