/*
 * Sends JSON requests to the education console and opens or closes its WebSocket link. Every
 * request goes through one lazily created ConsoleWebSocketService that all callers share.
 * connect() sets that service's URL from the current login server IP and then starts the link and
 * heartbeat. The three requestBody overloads build the same envelope: the login token and the
 * given action code, with the caller's value under "data".
 */
package com.branevia.futureclassroom.net.websocket.console

import com.branevia.futureclassroom.global.GlobalData
import org.json.JSONObject

/**
 * 教育控制台数据收发工具
 */
class ConsoleSocketTool private constructor() {
    companion object {
        /**
         * Created on first use and then reused, so connect(), requestBody and closeConnect all act
         * on the same connection.
         */
        private val consoleWebSocketService: ConsoleWebSocketService by lazy {
            ConsoleWebSocketService()
        }

        /**
         * 教育控制台数据请求基础结构
         */
        fun requestBody(param: String, actionCode: String) {
            // The login token is read each time a request is sent, so a token that changes after
            // connecting is picked up.
            val jsonObject = JSONObject().apply {
                put("company", "BL")
                put("device_name", "edu")
                put("actioncode", actionCode)
                put("token", GlobalData.UserInfo.LOGIN_TOKEN)
                put("sign", "")
                put("return", 0)
                put("data", param)
                put("return_message", "success")
            }
            // Only the serialized envelope is passed on to the service's send; whether it is
            // delivered is left to that service.
            consoleWebSocketService.send(jsonObject.toString())
        }

        /**
         * 教育控制台数据请求基础结构
         */
        fun requestBody(param: Int, actionCode: String) {
            val jsonObject = JSONObject().apply {
                put("company", "BL")
                put("device_name", "edu")
                put("actioncode", actionCode)
                put("token", GlobalData.UserInfo.LOGIN_TOKEN)
                put("sign", "")
                put("return", 0)
                // The Int is stored as a JSON number, so the receiver sees for example 5, not "5".
                put("data", param)
                put("return_message", "success")
            }
            consoleWebSocketService.send(jsonObject.toString())
        }

        /**
         * 教育控制台数据请求基础结构
         */
        fun requestBody(param: JSONObject, actionCode: String) {
            val jsonObject = JSONObject().apply {
                put("company", "BL")
                put("device_name", "edu")
                put("actioncode", actionCode)
                put("token", GlobalData.UserInfo.LOGIN_TOKEN)
                put("sign", "")
                put("return", 0)
                // The object is nested as a JSON object under "data" instead of being turned into
                // a quoted string.
                put("data", param)
                put("return_message", "success")
            }
            consoleWebSocketService.send(jsonObject.toString())
        }

        /**
         * 连接教育控制台
         */
        fun connect() {
            // The URL must be set before connectAndStartHeartbeat, because the service connects to
            // whatever URL it holds at that moment.
            consoleWebSocketService.url = "ws://" + GlobalData.CURRENT_LOGIN_SERVER_IP + ":7578/"
            consoleWebSocketService.connectAndStartHeartbeat()
        }

        /**
         * 断开教育控制台
         */
        fun closeConnect() {
            // The URL set by connect() is kept, so a later connect() rebuilds it from the IP
            // current at that time.
            consoleWebSocketService.disconnectAndCloseHeartbeat()
        }
    }
}
