/*
 * Links console connection events to app-wide state. It sets GlobalAppBean.isConnect and posts a
 * ConnectionStatusEvent on EventBus. Incoming text goes to WebSocketResponse for dispatch.
 */
package com.branevia.futureclassroom.net.websocket.console

import com.branevia.futureclassroom.event.ConnectionStatusEvent
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.net.websocket.WebSocketResponse
import com.branevia.futureclassroom.net.websocket.base.BaseWebSocketService
import org.greenrobot.eventbus.EventBus

/**
 * 教育控制台连接维护
 */
class ConsoleWebSocketService : BaseWebSocketService() {
    override val tag = "控制台"

    /**
     * On connect it sets the flag to true first, so subscribers that read it when handling the
     * status-0 event see the new value.
     */
    override val onConnectedBack: (serverHandshake: String) -> Unit = {
        GlobalAppBean.isConnect = true
        EventBus.getDefault().post(ConnectionStatusEvent(0))
    }

    /**
     * All four disconnect arguments are ignored, so every kind of disconnect gives the same
     * status-1 event.
     */
    override val onDisconnectedBack: (Boolean, Int, String, Boolean) -> Unit =
        { _, _, _, _ ->
            GlobalAppBean.isConnect = false
            EventBus.getDefault().post(ConnectionStatusEvent(1))
        }

    /**
     * A reconnect attempt counts as not connected and posts status 1, the same as a disconnect.
     */
    override val onReconnectBack: () -> Unit = {
        GlobalAppBean.isConnect = false
        EventBus.getDefault().post(ConnectionStatusEvent(1))
    }

    /**
     * Each raw text frame is passed on unchanged for parsing and dispatch.
     */
    override val onMessageBack: (txt: String) -> Unit = {
        WebSocketResponse.responseDistribute(it)
    }
}
