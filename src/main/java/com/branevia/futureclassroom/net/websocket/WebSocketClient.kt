/*
 * Wraps the Java-WebSocket client so that connection events update shared app state and other
 * parts of the app. On open it marks the app as connected, starts the heartbeat in
 * WebSocketService and posts a status event. Close and error clear that flag and post status
 * events. Text frames go to WebSocketResponse for dispatch. Each pong stores its arrival time in
 * pongBackHeartbeatTime, which WebSocketService reads to detect a dead link.
 */
package com.branevia.futureclassroom.net.websocket

import android.os.Looper
import android.util.Log
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import java.net.URI
import java.net.URISyntaxException
import org.greenrobot.eventbus.EventBus
import org.java_websocket.WebSocket
import org.java_websocket.WebSocketListener
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake

/**
 * Uses the RFC 6455 draft and passes the optional headers and connect timeout straight to the
 * library; a malformed server string fails in URI() before any connection is made.
 */
class WebSocketClient @Throws(URISyntaxException::class)
constructor(serverUri: String, httpHeaders: Map<String, String>?, connectTimeout: Int) : org.java_websocket.client.WebSocketClient(URI(serverUri), Draft_6455(), httpHeaders, connectTimeout), WebSocketListener {

    companion object {
        /**
         * Last pong time in epoch milliseconds. It is shared through the companion, so only one
         * live client's value is kept. A value of 0 means no pong since the last close, and the
         * timeout check skips it.
         */
        var pongBackHeartbeatTime: Long = 0.toLong()
    }


    override fun onOpen(handshakedata: ServerHandshake) {
        Log.e("WebSocketClient", "==连接成功==" + Looper.myLooper())
        // The flag must be true before the heartbeat starts, because startHeartbeat schedules
        // pings only while isConnect is true.
        FutureCrApplication.getGlobalAppBean().isConnect = true
        WebSocketTool.startWebSocketHeartbeat()
        EventBus.getDefault().post(ConnectionStatusEvent(0, true))
    }


    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        super.onClosing(code, reason, remote)
        Log.e("WebSocketClient", "==关闭===$code=====$reason====$remote")
        // Resetting to 0 keeps the next connection from being timed out against a pong from the
        // previous one.
        pongBackHeartbeatTime = 0
        FutureCrApplication.getGlobalAppBean().isConnect = false
        // Only these two exact reason strings post ConnectionStatusEvent(1, true); every other
        // close posts nothing here.
        if (reason == "Connection refused" || reason == "connect timed out") {
            EventBus.getDefault().post(ConnectionStatusEvent(1, true))
        }
    }


    override fun onMessage(message: String) {
        Log.i("jifeef", "======： $message")
        WebSocketResponse.responseDistribute(message)
    }


    override fun onError(ex: Exception) {
        ex.printStackTrace()
        FutureCrApplication.getGlobalAppBean().isConnect = false
        Log.e("WebSocketClient", "==通道关闭===")
        EventBus.getDefault().post(ConnectionStatusEvent(1, false))
    }


    override fun onWebsocketPong(conn: WebSocket, f: Framedata) {
        super.onWebsocketPong(conn, f)
        Log.i("WebSocketClient", "收到Pong")
        pongBackHeartbeatTime = System.currentTimeMillis()
    }


    override fun onWebsocketPing(conn: WebSocket, f: Framedata) {
        super.onWebsocketPing(conn, f)
        Log.i("WebSocketClient", "收到Ping")
    }


}
