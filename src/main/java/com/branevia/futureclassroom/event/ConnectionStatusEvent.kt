package com.branevia.futureclassroom.event

/**
 * 与中控连接状态 EventBean
 */
data class ConnectionStatusEvent(val mStatus: Int)
