package com.branevia.futureclassroom.event

/**
 * 登录状态 EventBean
 */
class LoginStatusEvent(var mStatus: String)
