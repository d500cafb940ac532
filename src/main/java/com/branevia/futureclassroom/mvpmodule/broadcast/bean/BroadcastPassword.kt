package com.branevia.futureclassroom.mvpmodule.broadcast.bean

/**
 *@describe：密码有无提示框
 */
data class BroadcastPassword(val password: String)
