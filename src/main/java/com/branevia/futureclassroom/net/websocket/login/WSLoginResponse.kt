/*
 * Turns each login-server message into a LoginStatusEvent that carries its "type" field.
 */
package com.branevia.futureclassroom.net.websocket.login

import com.branevia.futureclassroom.event.LoginStatusEvent

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class WSLoginResponse {

    companion object {

        fun responseDistribute(message : String) {
            // An empty message is dropped and posts no event.
            if (message.isNotEmpty()) {
                val type = JSONObject(message).get("type").toString()
                EventBus.getDefault().post(LoginStatusEvent(type))
            }
        }

    }

}
