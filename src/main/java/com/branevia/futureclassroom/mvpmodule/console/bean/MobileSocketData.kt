package com.branevia.futureclassroom.mvpmodule.console.bean

/**
 *    @Desc: 接收到的智能插座数据
 */
data class MobileSocketData(

    val active_power: Int = 0,
    val current: Int = 0,
    val devEUI: String = "",
    val deviceModel: String = "",
    val deviceName: String = "",
    val messageType: String = "",
    val power_consumption: Int = 0,
    val power_factor: Int = 0,
    val socket_status: Int = 0,
    val voltage: Float = 0.toFloat(),
    val sn: String = ""
)
