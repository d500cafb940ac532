/*
 * Runs the socket connection as an Android service with a heartbeat on a single scheduled thread.
 * A start command builds the server URL from the cached address and asks WebSocketTool to connect.
 * After the client opens, startHeartbeat schedules a task every 3 seconds. The task pings an open
 * socket, reconnects a closed one, or rebuilds a missing client, and it checks pong age against a
 * 6000 ms limit. Destroying the service closes the client and stops the heartbeat thread.
 */
package com.branevia.futureclassroom.net.websocket

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class WebSocketService : Service() {

    companion object {
        private var mScheduledExecutorService: ScheduledExecutorService? = null
        /**
         * Passed as the connect timeout to each new client.
         */
        var time = 8000

        private var allHeartbeatTime = 6000L//最大心跳返回时间
        private var heartbeatTime = 3L//心跳发送时间间隔
        /**
         * Runs on the executor thread. A null client means it was closed, so a new one is built;
         * an existing client that is not open is reconnected in place.
         */
        private var heartbeatRunnable: Runnable = Runnable {
            if (WebSocketTool.mWebSocketClient == null) {//如果为空 先重新连一下
                startWebSocketRunnable.run()
                Log.i("WebSocketClient", "重新连接11")
            } else if (WebSocketTool.mWebSocketClient?.isOpen!!) {//不为空 发送心跳
                WebSocketTool.mWebSocketClient?.sendPing()//发送心跳
                testingHeartbeatTime()//验证心跳时间
            } else {//如果不是链接状态 重新连接
                Log.i("WebSocketClient", "重新连接22")
                WebSocketTool.mWebSocketClient?.reconnect()
            }
        }


        fun startHeartbeat() {
            // Scheduling happens only on the call that creates the executor. If isConnect is false
            // then, the executor exists but no task runs until closeHeartbeat clears it.
            if (mScheduledExecutorService == null) {
                mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
                if (FutureCrApplication.getGlobalAppBean().isConnect) {
                    mScheduledExecutorService?.scheduleWithFixedDelay(heartbeatRunnable, 0, heartbeatTime, TimeUnit.SECONDS)
                }
            }
        }

        /**
         * 关闭心跳线程
         */
        private fun closeHeartbeat() {
            if (mScheduledExecutorService != null) {
                mScheduledExecutorService?.shutdownNow()
                // Clearing the field lets the next startHeartbeat create and schedule a new
                // executor.
                mScheduledExecutorService = null
            }
        }

        /**
         * 验证心跳时间 如果心跳时间超时 关闭通道
         */
        internal fun testingHeartbeatTime(): Boolean {
            if (WebSocketClient.pongBackHeartbeatTime > 0) {
                // 以当前时间与心跳接收的时间 做差值，如果不小于最大心跳返回时间 手动关闭通道
                if (System.currentTimeMillis() - WebSocketClient.pongBackHeartbeatTime >= allHeartbeatTime) {
                    EventBus.getDefault().post(ConnectionStatusEvent(1, true))
                    WebSocketTool.closeWebSocketClient()
                    Log.i("WebSocketClient", "主动关闭通道")
                    return true
                }
            }
            return false
        }

        var startWebSocketRunnable: Runnable = Runnable {
            var host = SPCache.instance.getString("connectServerIp")
            if (!host!!.contains(":")) {
                host = "$host:${7578}"
            }
            Log.i("connect--host: ", host)
            WebSocketTool.instance.connection("ws://$host/", null, time)
        }
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The connection call does nothing if a client already exists, so repeated start commands
        // do not open extra sockets.
        startWebSocketRunnable.run()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("==onDestroy==", "webSocket服务器关闭")
        // The client is closed and nulled before the heartbeat stops, so a later start builds a
        // new client.
        FutureCrApplication.getGlobalAppBean().isConnect = false
        WebSocketTool.closeWebSocketClient()
        closeHeartbeat()
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


}
