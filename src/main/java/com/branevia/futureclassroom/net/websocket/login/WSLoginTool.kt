/*
 * Static entry point for one shared LoginWebSocketService. It builds the service's URL, starts or
 * stops it, and sends livechat login and logout requests for a room. roomId remembers the room
 * that was entered, so closeConnect can log out before disconnecting.
 */
package com.branevia.futureclassroom.net.websocket.login

import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.global.VersionControl

import org.json.JSONObject

class WSLoginTool private constructor() {

    companion object {
        /**
         * Created on first use and shared by every call below.
         */
        private val loginWebSocketService: LoginWebSocketService by lazy { LoginWebSocketService() }

        private var roomId: Int? = null

        fun connect() {
            val port = if (VersionControl.isSupportVersion_3_6())
                7373 else 7474
            loginWebSocketService.url = "ws://${GlobalData.CURRENT_LOGIN_SERVER_IP}:${port}/"
            loginWebSocketService.connectAndStartHeartbeat()
        }

        fun closeConnect() {
            // The logout is sent before the disconnect so it goes out on the still-open
            // connection.
            if (roomId != null) {
                exitLive()
            }
            loginWebSocketService.disconnectAndCloseHeartbeat()
        }

        fun enterLive(roomId: Int) {
            this.roomId = roomId
            val jsonObject = JSONObject()
            jsonObject.put("race", "livechat")
            jsonObject.put("type", "login")
            jsonObject.put("uid", GlobalData.UserInfo.USER_ID)
            jsonObject.put("room_id", roomId)
            val reqText = jsonObject.toString()
            loginWebSocketService.send(reqText) // 发送登录指令
        }

        fun exitLive() {
            val jsonObject = JSONObject()
            jsonObject.put("race", "livechat")
            jsonObject.put("type", "loginout")
            jsonObject.put("uid", GlobalData.UserInfo.USER_ID)
            jsonObject.put("room_id", roomId)
            val reqText = jsonObject.toString()
            loginWebSocketService.send(reqText) // 发送登出指令
            // Cleared after sending, so a later closeConnect does not send a second logout.
            roomId = null
        }
    }
}
