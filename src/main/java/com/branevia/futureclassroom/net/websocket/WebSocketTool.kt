/*
 * Sends app requests over the shared socket client and controls the lifecycle of the
 * WebSocketService and the client. Each requestBody overload wraps its data in the same JSON
 * envelope, with fixed fields and the cached login token. It sends the envelope only if a client
 * exists and is open. Connecting starts the service, restarting it if it is already running. The
 * service in turn calls connection() to build the client and startWebSocketHeartbeat once the
 * client opens.
 */
package com.branevia.futureclassroom.net.websocket

import android.content.Intent
import android.util.Log
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import com.branevia.futureclassroom.utils.AppUtil
import com.branevia.futureclassroom.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.json.JSONObject

class WebSocketTool private constructor(){

    companion object {
        var isNeedConnect: Boolean =false
        /**
         * Single client shared with WebSocketService and WebSocketClient; null means no connection
         * object exists.
         */
        var mWebSocketClient: WebSocketClient?=null

        val instance: WebSocketTool by lazy { WebSocketTool() }

       /**
        * The same envelope is used in every overload; only the type of the data field differs.
        * With a null client, nothing is sent and no toast is shown. A client that is not open gets
        * a toast and ConnectionStatusEvent(1, false).
        */
       fun requestBody(param: String, actionCode: String){
           val json = JSONObject()
           json.put("company", "BL")
           json.put("device_name", "edu")
           json.put("actioncode", actionCode)
           json.put("token", SPCache.instance.getString("login_token"))
           json.put("sign", "")
           json.put("return", 0)
           json.put("data", param)
           json.put("return_message", "success")
           Log.i("jfiefe", ""+actionCode)
           try {
               val client = mWebSocketClient
               if (client != null) {
                   if (client.isOpen) {
                       client.send(json.toString())
                   } else {
                       ToastUtil.getInstance().show(R.string.net_null_network)
                       EventBus.getDefault().post(ConnectionStatusEvent(1,false))
                   }
               }
           } catch (e: WebsocketNotConnectedException) {
               e.printStackTrace()
           }
       }

       fun requestBody(param: Int, actionCode: String){
           val json = JSONObject()
           json.put("company", "BL")
           json.put("device_name", "edu")
           json.put("actioncode", actionCode)
           json.put("token", SPCache.instance.getString("login_token"))
           json.put("sign", "")
           json.put("return", 0)
           json.put("data", param)
           json.put("return_message", "success")
           Log.i("jfiefe", ""+actionCode)
           try {
               val client = mWebSocketClient
               if (client != null) {
                   if (client.isOpen) {
                       client.send(json.toString())
                   } else {
                       ToastUtil.getInstance().show(R.string.net_null_network)
                       EventBus.getDefault().post(ConnectionStatusEvent(1,false))
                   }
               }
           } catch (e: WebsocketNotConnectedException) {
               // Stopping the service makes its onDestroy close the client and the heartbeat.
               closeConnect()
               e.printStackTrace()
           }
       }

        fun requestBody(param: JSONObject, actionCode: String){
            val json = JSONObject()
            json.put("company", "BL")
            json.put("device_name", "edu")
            json.put("actioncode", actionCode)
            json.put("token", SPCache.instance.getString("login_token"))
            json.put("sign", "")
            json.put("return", 0)
            // The JSONObject is nested as an object, not as a string.
            json.put("data", param)
            json.put("return_message", "success")
            Log.i("jfiefe", ""+actionCode)
            try {
                val client = mWebSocketClient
                if (client != null) {
                    if (client.isOpen) {
                        client.send(json.toString())
                    } else {
                        ToastUtil.getInstance().show(R.string.net_null_network)
                        EventBus.getDefault().post(ConnectionStatusEvent(1,false))
                    }
                }
            } catch (e: WebsocketNotConnectedException) {
                closeConnect()
                e.printStackTrace()
            }
        }



        fun connect(){
            // A running service is stopped first so that its onDestroy clears the old client;
            // otherwise connection() would keep reusing it.
            if(AppUtil.isServiceRunning(FutureCrApplication.mContext, AppUtil.SERVICE_NAME)){
                closeConnect()
            }
            startWebSocketService()
        }

        fun startWebSocketHeartbeat(){
            WebSocketService.startHeartbeat()
        }


        private fun startWebSocketService(){
            val intent = Intent(FutureCrApplication.getContext(), WebSocketService::class.java)
            FutureCrApplication.getContext().startService(intent)
        }

        fun closeConnect(){
            closeWebSocketService()
        }

        private fun closeWebSocketService(){
            FutureCrApplication.getContext().stopService(Intent(FutureCrApplication.getContext(), WebSocketService::class.java))
        }

        fun closeWebSocketClient(){
            if (mWebSocketClient != null){
                mWebSocketClient?.close()
                // Nulling the field is what allows connection() and the heartbeat task to create a
                // fresh client.
                mWebSocketClient=null
            }
        }

    }


    fun connection(url: String, data: Map<String, String>?, time: Int){
        // Only one client is built; calls made while one exists are ignored, even if its URL or
        // timeout differs.
        if (mWebSocketClient == null) {
            mWebSocketClient = WebSocketClient(url, data, time)
            mWebSocketClient?.connect()
        }
    }




}
