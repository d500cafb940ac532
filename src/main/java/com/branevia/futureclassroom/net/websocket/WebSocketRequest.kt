/*
 * Holds a single shared request helper that sends login-related action codes over the socket. It
 * also records whether a logout was started by the user.
 */
package com.branevia.futureclassroom.net.websocket

import com.branevia.futureclassroom.net.websocket.login.WSLoginTool

class WebSocketRequest {
    companion object {
        private var instant: WebSocketRequest? = null

        /**
         * Created on first access.
         */
        val instance: WebSocketRequest
            get() {
                if (instant == null) {
                    instant = WebSocketRequest()
                }
                return instant!!
            }
    }

    var isSelfLoginOut //是否因为自己主动点了注销而断开的
            : Boolean = false


    fun login(mac: String) {
        // Only this call goes through WebSocketTool with the mac as data; the others use
        // WSLoginTool.
        WebSocketTool.requestBody(mac, "login")
    }

    /**
     * 检查登录状态
     */
    fun checkLogin() {
        WSLoginTool.requestBody("login")
    }

    /**
     * 检查是否被其他用户登录
     */
    fun checkOtherLogin() {
        WSLoginTool.requestBody("check_other_login")
    }

    /**
     * 注销登录
     */
    fun loginOut(bool: Boolean) {
        // The flag is set before the request goes out.
        isSelfLoginOut = bool
        WSLoginTool.requestBody("login_out")
    }


}
