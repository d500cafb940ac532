package com.branevia.futureclassroom.net.websocket.login

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class WSLoginService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startWebSocketRunnable.run()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("WSLoginService", "==onDestroy==webSocket服务器关闭")
        FutureCrApplication.globalAppBean.login = false

        WSLoginTool.closeWebSocketClient()
        // Nulling the field is what lets startHeartbeat create a new scheduler after a restart.
        mScheduledExecutorService?.shutdownNow()
        mScheduledExecutorService = null
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {

        private var mScheduledExecutorService: ScheduledExecutorService? = null

        /**
         * Passed as the connect timeout to WSLoginTool.connection.
         */
        internal var time = 8000
        /**
         * Maximum pong age in milliseconds, about two heartbeat periods.
         */
        private var allHeartbeatTime = 6000L
        /**
         * Seconds between the end of one heartbeat run and the start of the next.
         */
        private var heartbeatTime = 3L

        private var heartbeatRunnable = Runnable {
            if (WSLoginTool.mWebSocketClient == null) {
                startWebSocketRunnable.run()
                Log.i("WSLoginService", "重新连接11")
            } else {
                if (WSLoginTool.mWebSocketClient?.isOpen!!) {
                    WSLoginTool.mWebSocketClient?.send("itc")
                    WSLoginTool.mWebSocketClient?.sendPing()
                    Log.i("WSLoginService", "心跳包===itc")
                    if (testingHeartbeatTime()) {
                        return@Runnable
                    }
                } else {
                    Log.i("WSLoginService", "重新连接22")
                    WSLoginTool.mWebSocketClient?.reconnect()
                }
            }
        }


        internal var startWebSocketRunnable = Runnable {
            val hostUrl: String
            val serverIp = SPCache.instance.getString("connectServerIp")
            hostUrl = if (serverIp!!.contains(":")) {
                serverIp.split(":")[0] + ":7474"
            } else {
                serverIp + ":7474"
            }
            Log.i("connect--host: ", hostUrl)
            WSLoginTool.instance.connection("ws://$hostUrl/", null, time)
        }


        fun startHeartbeat() {
            // Guard so repeated calls do not stack schedulers; only onDestroy resets it.
            if (mScheduledExecutorService == null) {
                mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
                // Initial delay 0 makes the first check run immediately.
                mScheduledExecutorService?.scheduleWithFixedDelay(heartbeatRunnable, 0, heartbeatTime, TimeUnit.SECONDS)
            }
        }



        /**
         * 检测心跳包回执是否超时，超时则主动关闭通道
         */
        internal fun testingHeartbeatTime(): Boolean {
            val pongBackHeartbeatTime = WSLoginClient.pongBackHeartbeatTime
            // Example: pong at 10000 and now 16000 gives 6000 ≥ 6000, so the channel is closed and
            // true is returned. A timestamp of 0 never triggers.
            if (pongBackHeartbeatTime > 0 && System.currentTimeMillis() - pongBackHeartbeatTime >= allHeartbeatTime) {
                WSLoginTool.closeWebSocketClient()
                Log.i("WSLoginService", "主动关闭通道")
                return true
            }
            return false
        }

    }
}
