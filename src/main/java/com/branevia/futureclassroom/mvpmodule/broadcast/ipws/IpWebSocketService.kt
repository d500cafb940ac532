/*
 * Keeps a broadcast WebSocket alive from an unbound Android service. Each start command connects
 * once through startWebSocketRunnable. startHeartbeat runs heartbeatRunnable every three seconds
 * on one lazily created thread. Each beat either reconnects a missing or closed client, or pings
 * an open one and closes it when no pong has come for six seconds. All state lives in the
 * companion object and outlives the service instance. onDestroy clears the flag, closes the client
 * and stops the executor.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.ipws

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class IpWebSocketService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This connects on every start command, not only the first.
        startWebSocketRunnable.run()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("==onDestroy==", "webSocket服务器关闭")
        FutureCrApplication.globalAppBean.isIpConnect = false
        IpWebSocketTool.closeWebSocketClient()
        // Nulling the field lets a later startHeartbeat build a fresh executor, because a
        // shut-down executor rejects new tasks.
        if (null != mScheduledExecutorService) mScheduledExecutorService!!.shutdownNow()
        mScheduledExecutorService = null
    }

    companion object {
        //心跳被执行的间隔时间
        private var heartbeatTime: Long = 3
        //所有心跳超时的时间
        private var allHeartbeatTime: Long = 6000
        private var mScheduledExecutorService: ScheduledExecutorService? = null

        private var heartbeatRunnable: Runnable? = null
        internal var startWebSocketRunnable: Runnable
        /**
         * Connect timeout in milliseconds, passed to connection.
         */
        internal var time = 8000

        fun startHeartbeat() {
            if (null == mScheduledExecutorService) mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            // Each call adds another fixed-delay schedule to the same executor. With an initial
            // delay of zero, the first beat runs at once.
            mScheduledExecutorService?.scheduleWithFixedDelay(heartbeatRunnable, 0, heartbeatTime, TimeUnit.SECONDS)
        }

        private fun testingHeartbeatTime(): Boolean {
            if (IpWebSocketClient.pongBackHeartbeatTime > 0) {
                // Example: a pong at 10000 ms and a clock at 16500 ms give 6500, which is at least
                // 6000, so the client is closed. A later beat then finds the client missing or not
                // open and reconnects.
                val heartbeatOvertime = System.currentTimeMillis() - IpWebSocketClient.pongBackHeartbeatTime
                if (heartbeatOvertime >= allHeartbeatTime) {
                    IpWebSocketTool.closeWebSocketClient()
                    Log.i("WebSocketClient", "主动关闭通道")
                    return true
                }
            }
            return false
        }

        /**
         * 开启线程-->连接服务器
         */
        init {
            heartbeatRunnable = Runnable {
                if (null == IpWebSocketTool.mWebSocketClient) {
                    startWebSocketRunnable.run()
                    Log.i("WebSocketClient", "重新连接11")
                } else {
                    if (IpWebSocketTool.mWebSocketClient!!.isOpen) {
                        // The check runs right after this ping, so it judges pongs from earlier
                        // beats and not this one.
                        IpWebSocketTool.mWebSocketClient?.sendPing()
                        //重连超时判断 ,如果没返回就断开通道
                        testingHeartbeatTime()
                    } else {
                        Log.i("WebSocketClient", "重新连接22")
                        IpWebSocketTool.mWebSocketClient?.reconnect()
                    }
                }
            }
            startWebSocketRunnable = Runnable {
                var host = SPCache.instance.getString("connect_server_broadcast_ip")
                if (!host!!.contains(":")) host = "$host:51330"
                Log.i("connect--host: ", host!!)
                //开启socket连接
                IpWebSocketTool.instance.connection("ws://$host/", null, time)

            }
        }
    }
}
