package com.branevia.futureclassroom.mvpmodule.console.bean

/**
 * 类的功能：终端是否处于广播状态
 */
data class BroadcastType(val ip: String, val type: String)
