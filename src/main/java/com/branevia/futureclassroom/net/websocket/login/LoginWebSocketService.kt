/*
 * Keeps a WebSocket session open to the login server by supplying the tag, heartbeat settings and
 * callbacks that BaseWebSocketService uses. When connected, it sets GlobalAppBean.isLoginConnect,
 * posts a ConnectionLoginStatusEvent and sends a userlogin request with the stored uid and token.
 * Disconnect and reconnect clear the flag and post status events. Every incoming message goes to
 * WSLoginResponse.
 */
package com.branevia.futureclassroom.net.websocket.login

import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.ConnectionLoginStatusEvent
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.net.websocket.base.BaseWebSocketService

import org.greenrobot.eventbus.EventBus
import org.java_websocket.framing.CloseFrame
import org.json.JSONObject

/**
 * 用于保持与login server的链接
 */
class LoginWebSocketService: BaseWebSocketService() {
    override val tag: String = "登录"
    override val heartbeatContent: String = "itc"
    override val heartbeatReturnTimeout: Long = 90_000

    /**
     * The flag and the connected event are set before the login request is sent, so listeners see
     * the connection before any login reply arrives.
     */
    override val onConnectedBack: (String) -> Unit = {
        GlobalAppBean.isLoginConnect = true
        EventBus.getDefault().post(ConnectionLoginStatusEvent(true))
        val jsonObject = JSONObject()
        jsonObject.put("race", "userlogin")
        jsonObject.put("type", "login")
        jsonObject.put("ios_uid", SPCache.getInstance().getString("login_uid"))
        jsonObject.put("token", GlobalData.UserInfo.LOGIN_TOKEN)
        val reqText = jsonObject.toString()
        send(reqText) // 发送登录指令
    }

    /**
     * Close code 1000 is always reported as manual, whatever manuallyDisconnected says. Any other
     * code passes the flag through unchanged.
     */
    override val onDisconnectedBack: (Boolean, Int, String, Boolean) -> Unit = { manuallyDisconnected, code, reason, remote ->
        GlobalAppBean.isLoginConnect = false
        /**
         * 状态码1000为正常关闭，此时第二个参数固定为true；
         * 其余形式的断开按manuallyDisconnected上报
         */
        if (code == CloseFrame.NORMAL) {
            EventBus.getDefault().post(ConnectionLoginStatusEvent(false, true))
        }else {
            EventBus.getDefault().post(ConnectionLoginStatusEvent(false, manuallyDisconnected))
        }
    }

    /**
     * Only one argument is passed here, so the event's second value comes from its default in
     * ConnectionLoginStatusEvent.
     */
    override val onReconnectBack: () -> Unit = {
        GlobalAppBean.isLoginConnect = false
        EventBus.getDefault().post(ConnectionLoginStatusEvent(false))
    }

    override val onMessageBack: (String) -> Unit = { msg ->
        WSLoginResponse.responseDistribute(msg)
    }
}
