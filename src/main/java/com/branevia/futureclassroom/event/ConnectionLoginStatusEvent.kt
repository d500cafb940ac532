package com.branevia.futureclassroom.event

/**
 * 登录状态 EventBean
 */
class ConnectionLoginStatusEvent(val isConnected: Boolean, val isManuallyDisconnect: Boolean? = null)
