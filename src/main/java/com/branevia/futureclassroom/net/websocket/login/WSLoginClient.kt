/*
 * Wraps the login WebSocket connection and turns its lifecycle into app state. On open it starts
 * the heartbeat through WSLoginTool, sets the global loginConnect flag and posts a
 * ConnectionLoginStatusEvent. On close or error it clears that flag, and posts failure events only
 * for the cases it picks out. Text messages go to WSLoginResponse.responseDistribute, and pong
 * frames are timestamped in the companion field that WSLoginService.testingHeartbeatTime reads to
 * detect a silent server.
 */
package com.branevia.futureclassroom.net.websocket.login

import android.util.Log
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.event.ConnectionLoginStatusEvent
import java.net.URI
import org.greenrobot.eventbus.EventBus
import org.java_websocket.WebSocket
import org.java_websocket.WebSocketListener
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake

open class WSLoginClient : WebSocketClient, WebSocketListener {

    constructor(serverUri: String, httpHeaders: Map<String, String>?, connectTimeout: Int) : super(URI(serverUri), Draft_6455(), httpHeaders, connectTimeout)

    override fun onOpen(handshakedata: ServerHandshake?) {
        Log.e("WSLoginClient", "==连接成功==")

        WSLoginTool.startWebSocketHeartbeat()

        FutureCrApplication.globalAppBean.loginConnect = true
        EventBus.getDefault().post(ConnectionLoginStatusEvent(0, true))
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        super.onClosing(code, reason, remote)
        Log.e("WSLoginClient", "==关闭===" + code + "=====" + reason + "====" + remote)
        // Resetting to 0 turns off the pong timeout check until a pong arrives on the next
        // connection, so an old timestamp cannot close a new connection at once.
        pongBackHeartbeatTime = 0

        FutureCrApplication.globalAppBean.loginConnect = false

        // Only refused or timed-out connects and code -1 post an event; other closes post none.
        if (reason == "Connection refused" || reason == "connect timed out" || code == -1) {
            //连接被拒绝
            EventBus.getDefault().post(ConnectionLoginStatusEvent(1, true))
        }


    }

    override fun onMessage(message: String) {
        Log.i("WSLoginClient", "======： " + message)
        WSLoginResponse.responseDistribute(message)
    }

    override fun onError(ex: Exception) {
        ex.printStackTrace()
        FutureCrApplication.globalAppBean.loginConnect = false
        EventBus.getDefault().post(ConnectionLoginStatusEvent(1, false))
    }

    override fun onWebsocketPong(conn: WebSocket?, f: Framedata?) {
        super.onWebsocketPong(conn, f)
        Log.i("WSLoginClient", "收到Pong")
        // The heartbeat check measures its timeout from this moment.
        pongBackHeartbeatTime = System.currentTimeMillis()
    }

    override fun onWebsocketPing(conn: WebSocket?, f: Framedata?) {
        super.onWebsocketPing(conn, f)
        Log.i("WSLoginClient", "收到Ping")
    }


    companion object {
        /**
         * Last pong time in epoch milliseconds; 0 means no pong since startup or since the last
         * close.
         */
        var pongBackHeartbeatTime = 0L

    }
}
