/*
 * Keeps one WebSocket connection alive with a heartbeat task on a single-thread scheduler.
 * connectAndStartHeartbeat closes any open client and starts the schedule. Each run of
 * heartbeatRunnable does one of three things. It connects when there is no client and reconnects
 * when the client is not open. Otherwise it sends a ping frame or heartbeatContent, and it
 * reconnects if the last pong is older than heartbeatReturnTimeout. Pong times come in through the
 * client's onPongBack and are stored in pongBackHeartbeatTime. url must be set before connecting,
 * and subclasses supply the tag and callbacks. disconnectAndCloseHeartbeat stops the schedule,
 * marks the client as manually closed and closes it.
 */
package com.branevia.futureclassroom.net.websocket.base

import android.util.Log
import org.java_websocket.exceptions.WebsocketNotConnectedException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

abstract class BaseWebSocketService {

    abstract val tag: String//日志标签

    //WebSocket服务器地址
    lateinit var url: String

    //连接成功回调
    abstract val onConnectedBack: ((String) -> Unit)?

    //开始重新连接回调（都可复写）
    protected open val onReconnectBack: (() -> Unit)? = null

    //开始连接回调（都可复写）
    protected open val onStartConnectBack: (() -> Unit)? = null

    //断开连接回调
    abstract val onDisconnectedBack: ((/*手动断开*/Boolean, Int, String, Boolean) -> Unit)?

    //接收消息回调
    abstract val onMessageBack: ((String) -> Unit)?

    //发送回调
    protected open val onSendBack: (() -> Unit)? = null

    /**
     * Millisecond time of the last pong; 0 means none since the last connect or reconnect, and the
     * timeout check is skipped while it is 0.
     */
    private var pongBackHeartbeatTime: Long = 0//心跳返回时间

    //心跳间隔时间（秒）(默认3秒)（都可复写）
    protected open val heartbeatTime: Long = 3

    //连接超时时间（秒）(默认8秒)（此服务服务下所有ws客户端生效）（都可复写）
    protected open val connectionTimeout: Long = 8

    //心跳返回超时时间（毫秒）(默认6秒)（都可复写）
    protected open val heartbeatReturnTimeout: Long = 6000

    //心跳内容（为null时发送ping帧，不为null时发送此字符串）（都可复写）
    protected open val heartbeatContent: String? = null

    //私有变量（不可赋值）
    private var webSocketClient: BaseWebSocketClient? = null
    /**
     * Owns the heartbeat thread; connect and reconnect are called only from heartbeatRunnable, so
     * they run one at a time.
     */
    private var mScheduledExecutorService: ScheduledExecutorService? = null

    /**
     * 发出消息
     */
    fun send(content: String) {
        webSocketClient?.let {
            try {
                // Sends only while open; the catch covers a connection that drops between the
                // check and the send, and the message is then lost.
                if (it.isOpen) it.send(content)
            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 连接并开始心跳检测
     */
    fun connectAndStartHeartbeat() {
        // Runs on a new thread because closeBlocking waits for the close to finish.
        thread {
            Log.v(tag, "开启连接并启动心跳")
            if (webSocketClient?.isOpen == true) {
                webSocketClient?.closeBlocking()
            }
            // With the client cleared, the first heartbeat run, at delay 0, builds a fresh client
            // through connect instead of reconnecting the old one.
            webSocketClient = null
            mScheduledExecutorService?.shutdownNow()
            //启动心跳检测任务
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            // With a fixed delay, the next run starts heartbeatTime seconds after the previous run
            // ends, so a blocking connect of up to connectionTimeout seconds delays the heartbeats
            // instead of piling them up.
            mScheduledExecutorService!!.scheduleWithFixedDelay(
                heartbeatRunnable, 0, heartbeatTime, TimeUnit.SECONDS
            )
        }
    }

    /**
     * 断开连接并关闭心跳检测
     */
    fun disconnectAndCloseHeartbeat() {
        thread {
            Log.v(tag, "断开连接并关闭心跳")
            pongBackHeartbeatTime = 0
            // The scheduler stops first so the heartbeat cannot reconnect during the close.
            // A running heartbeat is not interrupted but awaited, so the client it connects is
            // closed below, unless a new connect has started meanwhile.
            val executor = mScheduledExecutorService
            executor?.shutdown()
            executor?.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
            if (mScheduledExecutorService !== executor) return@thread
            mScheduledExecutorService = null
            // Set before closing so that onDisconnectedBack reports true for this close.
            webSocketClient?.isManuallyDisconnect = true
            if (webSocketClient?.isOpen == true) {
                webSocketClient?.closeBlocking()
            }

            webSocketClient = null
        }
    }

    /**
     * 连接
     */
    private fun connect() {
        Log.v(tag, "开始连接：$url")
        onStartConnectBack?.invoke()
        webSocketClient = getWebSocketClient()
        webSocketClient?.let {
            pongBackHeartbeatTime = 0
            it.isManuallyDisconnect = false
            // Waits up to connectionTimeout seconds; a failed attempt leaves a client that is not
            // open, so the next run takes the reconnect branch.
            it.connectBlocking(connectionTimeout, TimeUnit.SECONDS)
        }
    }

    /**
     * 重新连接
     */
    private fun reconnect() {
        Log.v(tag, "重新连接")
        onReconnectBack?.invoke()
        pongBackHeartbeatTime = 0
        webSocketClient?.isManuallyDisconnect = false
        // Reuses the same client object, so the url and callbacks fixed when getWebSocketClient
        // built it stay in effect.
        webSocketClient!!.reconnectBlocking()
    }

    /**
     * 检测心跳返回是否超时，没有超时则发送心跳
     */
    private fun checkHeartTimeoutOrSendPing(): Boolean {
        // With the defaults (a 3 s interval and a 6000 ms timeout), a pong at t=0 is followed by
        // checks at about 3 s and 6 s, and at 6 s the gap of 6000 reaches the limit and counts as
        // a timeout.
        if (pongBackHeartbeatTime > 0 && System.currentTimeMillis() - pongBackHeartbeatTime >= heartbeatReturnTimeout) {
            Log.v(tag, "心跳返回超时")
            return true
        } else {
            Log.v(tag, "发送心跳")
            if (heartbeatContent == null) {
                if (webSocketClient?.isOpen == true) webSocketClient?.sendPing()
            } else {
                // Text heartbeats go through send, so they are logged and fire onSendBack;
                // pongBackHeartbeatTime still changes only on pong frames.
                send(heartbeatContent!!)
            }
        }
        return false
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //接收到心跳回调
    private val onPongBack: () -> Unit = {
        pongBackHeartbeatTime = System.currentTimeMillis()
    }

    //心跳任务
    private var heartbeatRunnable: Runnable = Runnable {
        // Branches are tried in order, so the timeout check and the heartbeat send run only for a
        // client that is open.
        when {
            //首次或断开连接，尝试连接/重新连接
            webSocketClient == null -> connect()
            webSocketClient?.isOpen == false -> reconnect()
            //已连接，检测心跳返回是否超时
            checkHeartTimeoutOrSendPing() -> reconnect()
            else -> {}
        }
    }

    //获取WebSocket客户端
    open fun getWebSocketClient(): BaseWebSocketClient = BaseWebSocketClient(
        url, tag,
        onConnectedBack,
        onDisconnectedBack,
        onMessageBack,
        onSendBack,
        onPongBack
    )
}
