/*
 * Builds JSON command messages for a remote-task server and sends them over one shared
 * IpWebSocketClient held in the companion object. connection creates and connects that client only
 * when none exists. closeWebSocketClient closes it and clears the field, so a later connection
 * call can build a new one. Each command function fills a SubscribeBroadcast with company "BL", an
 * action code and a data block, serializes it with Gson, and sends it only if the client exists
 * and is open; otherwise it shows a no-network toast. Separate helpers start and stop
 * IpWebSocketService through Intents on the application context.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.ipws

import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.SubscribeBroadcast
import com.branevia.futureclassroom.utils.AppUtil
import com.branevia.futureclassroom.utils.ToastUtil

import org.java_websocket.exceptions.WebsocketNotConnectedException

/**
 * The private constructor plus the lazy instance below give one shared object, but all messaging
 * lives in the companion, so callers can send commands without going through the instance.
 */
class IpWebSocketTool private constructor(){

    /**
     * Does nothing if a client already exists, even one whose socket has since closed. url, data
     * and time go unchanged to the IpWebSocketClient constructor, and connect starts the handshake
     * without waiting, so isOpen may still be false right after this returns.
     */
    fun connection(url :String,data: Map<String,String>?,time :Int){
        if(mWebSocketClient==null){
            mWebSocketClient= IpWebSocketClient(url,data,time)
            mWebSocketClient?.connect()
        }
    }


    companion object {
        val instance: IpWebSocketTool by lazy {
            IpWebSocketTool()
        }

        /**
         * Shared by every send function and by connection. Null means no client has been created
         * yet, or closeWebSocketClient has cleared it.
         */
        var mWebSocketClient: IpWebSocketClient? = null

        /**
         * Sends the c2ls_user_login message with a fixed user name, platform "web", forced login
         * off and an empty token.
         */
        fun loginBroadcast() {
            val broadcast = SubscribeBroadcast()
            broadcast.company= "BL"
            broadcast.actioncode= "c2ls_user_login"
            broadcast.result= 0
            broadcast.return_message= ""
            broadcast.token= ""
            val data =SubscribeBroadcast.Data()
            data.userName= "admin"
            data.password= "PASSWORD_MD5_PLACEHOLDER"
            data.loginTime= ""
            data.platform= "web"
            data.hostIP= ""
            data.isForceLogin= false
            broadcast.data= data

            // A null client is skipped with no message. A client that is not open shows the
            // no-network toast. The catch covers the socket dropping between the isOpen check and
            // send.
            try {
                val client = mWebSocketClient
                if(client!=null){
                    if (client.isOpen) {
                        client.send(
                            Gson().toJson(broadcast)
                        )
                    } else {
                        ToastUtil.getInstance().show(R.string.net_null_network)
                    }
                }
            }catch (e: WebsocketNotConnectedException){
                e.printStackTrace()
                ToastUtil.getInstance().show(R.string.net_null_network)
            }
        }

        /**
         * Uses the caller's token and task ID, so the subscription is tied to whatever token the
         * caller already holds.
         */
        fun subscribeBroadcast(token : String,taskID :String) {
            val broadcast = SubscribeBroadcast()
            broadcast.company= "BL"
            broadcast.actioncode= "c2ls_subscribe_remote_task"
            broadcast.result= 0
            broadcast.return_message= ""
            broadcast.token= token
            val data =SubscribeBroadcast.Data()
            data.taskID= taskID
            broadcast.data= data

            Log.i("jfiefe", "$broadcast")
            try {
                val client = mWebSocketClient
                if(client!=null){
                    if (client.isOpen) {
                        client.send(
                            Gson().toJson(broadcast)
                        )
                    } else {
                        ToastUtil.getInstance().show(R.string.net_null_network)
                    }
                }
            }catch (e: WebsocketNotConnectedException){
                e.printStackTrace()
                ToastUtil.getInstance().show(R.string.net_null_network)
            }
        }

        /**
         * 获取正在执行的远程任务
         */
        fun getExecuteRemoteTask() {
            // Sends an empty token and an empty data block, so only the action code tells the
            // server what is being asked.
            val broadcast = SubscribeBroadcast()
            broadcast.company= "BL"
            broadcast.actioncode= "c2ls_get_execute_remote_task"
            broadcast.result= 0
            broadcast.return_message= ""
            broadcast.token= ""
            broadcast.data= SubscribeBroadcast.Data()
            Log.i("jfiefe", "$broadcast")
            try {
                val client = mWebSocketClient
                if(client!=null){
                    if (client.isOpen) {
                        client.send(
                            Gson().toJson(broadcast)
                        )
                    } else {
                        ToastUtil.getInstance().show(R.string.net_null_network)
                    }
                }
            }catch (e: WebsocketNotConnectedException){
                e.printStackTrace()
                ToastUtil.getInstance().show(R.string.net_null_network)
            }
        }

        /**
         * 获取任务状态
         */
        fun getTaskStatus() {
            // Has the same shape as getExecuteRemoteTask and differs only in its action code.
            val broadcast = SubscribeBroadcast()
            broadcast.company= "BL"
            broadcast.actioncode= "c2ls_get_task_status"
            broadcast.result= 0
            broadcast.return_message= ""
            broadcast.token= ""
            broadcast.data= SubscribeBroadcast.Data()
            Log.i("jfiefe", "$broadcast")
            try {
                val client = mWebSocketClient
                if(client!=null){
                    if (client.isOpen) {
                        client.send(
                            Gson().toJson(broadcast)
                        )
                    } else {
                        ToastUtil.getInstance().show(R.string.net_null_network)

                    }
                }
            }catch (e: WebsocketNotConnectedException){
                e.printStackTrace()
                ToastUtil.getInstance().show(R.string.net_null_network)
            }
        }

        /**
         * The stop request carries only the task ID and an empty token, unlike
         * controlBroadcastTask, which sends the cached token.
         */
        fun stopBroadcastTask(taskId: String) {
            val broadcast = SubscribeBroadcast()
            broadcast.company= "BL"
            broadcast.actioncode= "c2ls_stop_task"
            broadcast.result= 0
            broadcast.return_message= ""
            broadcast.token= ""
            val data =SubscribeBroadcast.Data()
            data.taskID= taskId
            broadcast.data= data
            try {
                val client = mWebSocketClient
                if(client!=null){
                    if (client.isOpen) {
                        client.send(
                            Gson().toJson(broadcast)
                        )
                    } else {
                        ToastUtil.getInstance().show(R.string.net_null_network)
                    }
                }
            }catch (e: WebsocketNotConnectedException){
                e.printStackTrace()
                ToastUtil.getInstance().show(R.string.net_null_network)
            }

        }

        /**
         * 发送任务管控命令，使用缓存中的 ipToken
         */
        fun controlBroadcastTask(taskId: String,controlType :String,controlValue: Int) {
            // Whatever SPCache returns for the "ipToken" key is sent as the message token.
            val string = SPCache.getInstance().getString("ipToken")
            val broadcast = SubscribeBroadcast()
            broadcast.company= "BL"
            broadcast.actioncode= "c2ls_control_remote_task"
            broadcast.result= 0
            broadcast.return_message= ""
            broadcast.token= string
            val data = SubscribeBroadcast.Data()
            data.taskID= taskId
            // The caller's controlType goes into the controlCode field, paired with the numeric
            // controlValue.
            data.controlCode= controlType
            data.controlValue= controlValue
            broadcast.data= data

            try {
                val client = mWebSocketClient
                if(client!=null){
                    if (client.isOpen) {
                        client.send(
                            Gson().toJson(broadcast)
                        )
                    } else {
                        ToastUtil.getInstance().show(R.string.net_null_network)
                    }
                }
            }catch (e: WebsocketNotConnectedException){
                e.printStackTrace()
                ToastUtil.getInstance().show(R.string.net_null_network)
            }

        }

        /**
         * Calls startService every time, whether or not IpWebSocketService is already running.
         */
        fun connect(){
            AppUtil.isServiceRunning(FutureCrApplication.mContext, AppUtil.IP_SERVICE_NAME)
            startWebSocketService()
        }

        fun startWebSocketHeartbeat(){
            IpWebSocketService.startHeartbeat()
        }

        private fun startWebSocketService(){
            val intent = Intent(FutureCrApplication.context, IpWebSocketService::class.java)
            FutureCrApplication.context.startService(intent)
        }

        /**
         * 关闭后台服务
         */
        fun closeConnect(){
            closeWebSocketService()
        }

        private fun closeWebSocketService() {
            FutureCrApplication.context.stopService(
                Intent(
                    FutureCrApplication.context,
                    IpWebSocketService::class.java
                )
            )
        }

        /**
         * Closing and then nulling the field lets the next connection call create a fresh client.
         * When the field is already null, nothing happens.
         */
        fun closeWebSocketClient(){
            if (mWebSocketClient != null) {
                mWebSocketClient?.close()
                mWebSocketClient=null
            }
        }

    }


}
