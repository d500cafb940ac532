/*
 * Wraps a Java-WebSocket client that starts the heartbeat and the broadcast login through
 * IpWebSocketTool once the handshake succeeds, and keeps the app-wide isIpConnect flag in step
 * with the link. Every text frame goes to IpWebSocketResponse for dispatch. Pong frames stamp a
 * shared timestamp that IpWebSocketService's heartbeat reads to decide when to close a silent
 * connection. onClose resets that stamp to zero, so the timeout check stays idle until the next
 * pong arrives.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.ipws

import android.util.Log

import com.branevia.futureclassroom.application.FutureCrApplication

import java.net.URI

import org.java_websocket.WebSocket
import org.java_websocket.WebSocketListener
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake

/**
 * serverUri is parsed into a URI here, so a malformed address throws at construction. The RFC 6455
 * draft is used, and the headers and timeout go straight to WebSocketClient, which reads
 * connectTimeout in milliseconds.
 */
class IpWebSocketClient(serverUri: String, httpHeaders: Map<String, String>?, connectTimeout: Int) : WebSocketClient(URI(serverUri), Draft_6455(), httpHeaders, connectTimeout), WebSocketListener {

    override fun onOpen(handshakedata: ServerHandshake?) {
        Log.e("IpWebSocketClient", "==连接成功==")
        IpWebSocketTool.startWebSocketHeartbeat()
        IpWebSocketTool.loginBroadcast()
        // The flag is set only after both calls above return, so an exception from either leaves
        // isIpConnect false.
        FutureCrApplication.globalAppBean.isIpConnect = true
    }

    override fun onError(ex: Exception) {
        ex.printStackTrace()
        // The flag is cleared and logged only while it is set, so repeated errors on a link that
        // is already down log once.
        if (FutureCrApplication.globalAppBean.isIpConnect) {
            FutureCrApplication.globalAppBean.isIpConnect = false
            Log.e("IpWebSocketClient", "==通道关闭===")
        }
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        super.onClosing(code, reason, remote)
        Log.e("IpWebSocketClient", "==关闭===" + code + "=====" + reason + "====" + remote)
        // Zero disables testingHeartbeatTime, which acts only on a positive stamp. Without this
        // reset, a stale stamp from the old link would close the next connection on its first
        // heartbeat.
        pongBackHeartbeatTime = 0
        FutureCrApplication.globalAppBean.isIpConnect = false
        if (reason.equals("Connection refused", ignoreCase = false) || reason.equals("connect timed out", ignoreCase = false)) {
        }
    }

    override fun onMessage(message: String) {
        // Dispatch runs before logging, so a parse exception skips the log line.
        IpWebSocketResponse.responseDistribute(message)
        Log.i("IpWebSocketClient", "======： $message")
    }


    companion object {
        /**
         * Epoch milliseconds of the last pong. It is shared across instances, written on the
         * socket thread and read by the service's heartbeat thread.
         */
        var pongBackHeartbeatTime: Long = 0
    }


    override fun onWebsocketPong(conn: WebSocket?, f: Framedata?) {
        super.onWebsocketPong(conn, f)
        Log.i("IpWebSocketClient", "收到Pong")
        pongBackHeartbeatTime = System.currentTimeMillis()
    }

    override fun onWebsocketPing(conn: WebSocket?, f: Framedata?) {
        super.onWebsocketPing(conn, f)
        Log.i("IpWebSocketClient", "收到Ping")
    }

}
