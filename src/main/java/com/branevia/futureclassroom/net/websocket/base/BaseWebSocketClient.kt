/*
 * Wraps the Java-WebSocket client so that each connection event (open, close, outgoing send,
 * incoming message, pong frame) is logged under the given tag and then passed to an optional
 * callback from the owner. isManuallyDisconnect is set from outside and reported in the close
 * callback, so the owner can tell a close it asked for from one it did not.
 */
package com.branevia.futureclassroom.net.websocket.base

import android.util.Log
import com.branevia.futureclassroom.utils.StringUtil
import java.net.URI
import org.java_websocket.WebSocket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake

open class BaseWebSocketClient(
    serverUri: String,//服务器地址
    private val tag: String,//日志标签
    private val onConnectedBack: ((String) -> Unit)? = null,//连接成功回调
    private val onDisconnectedBack: ((/*手动断开*/Boolean, Int, String, Boolean) -> Unit)? = null,//断开连接回调
    private val onMessageBack: ((String) -> Unit)? = null,//接收消息回调
    private val onSendBack: (() -> Unit)? = null,//发送回调
    private val onPongBack: (() -> Unit)? = null,//心跳返回回调
) : WebSocketClient(URI(serverUri)) {

    /**
     * The owning service sets this before a close it requests and clears it before each connect;
     * onClose passes it unchanged as the first callback argument.
     */
    var isManuallyDisconnect = false

    /**
     * 连接成功后调用
     */
    override fun onOpen(handshakedata: ServerHandshake?) {
        Log.v(tag, "连接成功：${uri}")
        onConnectedBack?.invoke(uri.toString())
    }

    /**
     * 连接断开后调用
     */
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        super.onClosing(code, reason, remote)
        Log.v(tag, "连接断开：code-$code reason-$reason remote-$remote")
        onDisconnectedBack?.invoke(isManuallyDisconnect, code, reason, remote)
    }

    /**
     * 发出消息
     */
    override fun send(text: String) {
        // The text goes to the library first, so if that call throws, neither the log line nor
        // onSendBack runs.
        super.send(text)
        Log.v(tag, "发送：$text")
        onSendBack?.invoke()
    }

    /**
     * 收到消息时调用
     */
    override fun onMessage(message: String) {
        // The callback gets the raw text; only the log line is passed through
        // StringUtil.unicodeToUTF_8.
        onMessageBack?.invoke(message)
        Log.v(tag, "接收：${StringUtil.unicodeToUTF_8(message)}")
    }

    /**
     * 发生错误时调用
     */
    override fun onError(ex: Exception?) {
    }

    /**
     * 接收到心跳回调后调用
     */
    override fun onWebsocketPong(conn: WebSocket?, f: Framedata?) {
        super.onWebsocketPong(conn, f)
        Log.v(tag, "接收心跳")
        // Fires only for pong frames, so a server's text reply to a text heartbeat never reaches
        // this callback.
        onPongBack?.invoke()
    }

    override fun onWebsocketPing(conn: WebSocket?, f: Framedata?) {
        super.onWebsocketPing(conn, f)
    }
}
