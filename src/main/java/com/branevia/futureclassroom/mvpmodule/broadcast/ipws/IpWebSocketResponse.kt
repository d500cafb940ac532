/*
 * Parses each server text frame into a BroadcastWSRespone with Gson and posts it on the default
 * EventBus according to its actioncode, so subscribers receive typed objects instead of raw JSON.
 * Push messages are routed a second time by data.eventID, and two of those events post a nested
 * field instead of the whole response. Unmatched codes and event IDs post nothing, and neither
 * does ls2c_subscribe_remote_task.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.ipws

import com.google.gson.Gson
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSRespone

import org.greenrobot.eventbus.EventBus

class IpWebSocketResponse {
    companion object {
        fun responseDistribute(message: String) {
            // Empty strings are ignored. Malformed JSON makes Gson throw back into
            // IpWebSocketClient.onMessage.
            if (message.isNotEmpty()) {
                val response = Gson().fromJson(message, BroadcastWSRespone::class.java)
                when (response.actioncode) {
                    "ls2c_user_login" -> EventBus.getDefault().post(response)
                    "ls2c_push_msg" -> {
                        // Example: actioncode ls2c_push_msg with eventID remote_task_status posts
                        // only data.remoteTaskArray, so subscribers must listen for that field's
                        // type and not for BroadcastWSRespone.
                        when (response.data!!.eventID) {
                            "terminal_status" -> EventBus.getDefault().post(response)
                            "remote_task_progress_info" -> EventBus.getDefault().post(response.data!!.report)
                            "task_stop" -> EventBus.getDefault().post(response)
                            "task_status" -> EventBus.getDefault().post(response)
                            "remote_task_status" -> EventBus.getDefault().post(response.data!!.remoteTaskArray)
                        }
                    }
                    "ls2c_subscribe_remote_task" -> {
                    }
                    "ls2c_get_execute_remote_task" -> EventBus.getDefault().post(response)
                    "ls2c_get_task_status" -> EventBus.getDefault().post(response)
                }
            }
        }
    }
}
