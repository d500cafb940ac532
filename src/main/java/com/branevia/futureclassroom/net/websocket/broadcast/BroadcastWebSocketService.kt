/*
 * Supplies the broadcast-channel callbacks for BaseWebSocketService: connection events update the
 * shared GlobalAppBean connection flags, and each incoming text message is passed to
 * IpWebSocketResponse for dispatch.
 */
package com.branevia.futureclassroom.net.websocket.broadcast

import android.util.Log
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.net.websocket.base.BaseWebSocketService

/**
 * 这个是主要的业务逻辑，具体去看@see {@link BaseWebSocketService}
 */
class BroadcastWebSocketService : BaseWebSocketService() {

    override val tag: String = "广播"

    /**
     * Both flags are set before any login, so they read true even when no login is sent.
     */
    override val onConnectedBack: (message: String) -> Unit = {
        Log.e("ning", "广播链接成功")
        GlobalAppBean.isIpConnect = true
        GlobalAppBean.isIpSuccessConnected = true
        //连接成功后要立刻调用登陆接口
        if (!GlobalData.BroadcastInfo.is88Ip){
            // Login is sent only when is88Ip is false.
            IpWebSocketTool.loginBroadcast()
        }
    }
    /**
     * Only isIpConnect is cleared; isIpSuccessConnected stays true once any connection has succeeded.
     */
    override val onDisconnectedBack: (isManuallyDisconnect:Boolean,code:Int,reason:String,remote: Boolean) -> Unit = { isManuallyDisconnect, code, reason, remote ->
        GlobalAppBean.isIpConnect = false
        Log.e("ning fail", "连接失败")
    }
    /**
     * Like a disconnect, this leaves isIpSuccessConnected unchanged.
     */
    override val onReconnectBack: () -> Unit = {
        Log.e("ning reconnect", "重连")
        GlobalAppBean.isIpConnect = false
    }
    /**
     * The raw message string is forwarded unparsed.
     */
    override val onMessageBack: (String) -> Unit = {
        IpWebSocketResponse.responseDistribute(it)
    }


}
