/*
 * Keeps a single WebSocket client for the live room and logs the user in to a room when the socket
 * opens. connectionLiveLogin stores the room ID first and then creates and connects the client, or
 * reconnects it if the client exists but is not open. On each open, onOpen sends a login message
 * built from the user ID and the stored room ID. closeWebSocketClient closes the client and drops
 * it, so the next call builds a fresh one.
 */
package com.branevia.futureclassroom.net.websocket.live

import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.logI
import java.net.URI
import java.net.URISyntaxException
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

/*
* 直播的Websocket，登录&断开操作
*/
class WSLiveTool private constructor() {
    companion object {
        /**
         * Null means no client exists yet, or the last one was closed and released.
         */
        var mWSLiveClient: WebSocketClient? = null

        /**
         * Read in onOpen at open time, not when the client is created, so a reconnect logs in to
         * the most recently requested room.
         */
        var mRoomId: Int = 0

        var TAG = "WSLiveTool"
        //登录直播
        private fun createLiveLogin(roomId : Int): String {
            val jsonObject = JSONObject()
            jsonObject.put("type", "login")
            jsonObject.put("uid", GlobalData.UserInfo.USER_ID)
            jsonObject.put("room_id", roomId)
            return jsonObject.toString()
        }
        /**
         * 8000 milliseconds, passed as the connect timeout to the WebSocketClient constructor.
         */
        var time = 1000 * 8
        //关闭直播长链
        fun closeWebSocketClient() {
            // Setting the field to null after closing makes the next connectionLiveLogin go down
            // the create-new-client branch.
            if (mWSLiveClient != null) {
                mWSLiveClient?.close()
                mWSLiveClient = null
            }
            logI(TAG,"直播间连接关闭:mRoomId:$mRoomId")
        }
        //直播程序登录
        fun connectionLiveLogin(roomId : Int,) {
            // Must be stored before connecting or reconnecting, because onOpen builds the login
            // from this field.
            mRoomId = roomId
            if (mWSLiveClient == null) {
                val url = "ws://" + GlobalData.CURRENT_LOGIN_SERVER_IP + ":7373" + "/"
                logI(TAG,"直播间连接$url")
                try {
                    // The null argument means no extra handshake headers are sent.
                    mWSLiveClient = object : WebSocketClient(URI(url), Draft_6455(), null, time) {
                        override fun send(text: String?) {
                            logI(TAG, "直播播放send："+text)
                            super.send(text)
                        }
                        override fun onOpen(serverHandshake: ServerHandshake) {
                            val createLiveLogin = createLiveLogin(mRoomId)
                            logI(TAG,"onOpen：登录："+createLiveLogin)
                            // This goes through the overridden send, so the login message is also
                            // logged.
                            send(createLiveLogin)
                        }
                        override fun onMessage(message: String) {
                            logI(TAG,"接收：$message")
                        }
                        override fun onClose(code: Int, reason: String, remote: Boolean) {
                            logE(TAG,"onClose:$code:$reason")
                        }
                        override fun onError(ex: Exception) {
                            ex.message?.let { logE(TAG,"onError:$it") }
                        }
                    }
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
                // If the URI failed to parse, the client is still null and ?. skips connect.
                mWSLiveClient?.connect()
            } else if (!mWSLiveClient!!.isOpen){
                // reconnect() reuses the same client object, and onOpen then logs in again with
                // the current mRoomId.
                mWSLiveClient?.reconnect()
            }
        }

    }



}
