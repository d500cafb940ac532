/*
 * Has the same envelope fields as the remove request, but its Data carries only the task id,
 * serialized under TaskID.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 * 广播WS请求：停止任务
 */
class StopTerminalsFromTaskRequest {
    var actioncode: String? = null
    var company: String? = null
    var data: Data? = null
    var result = 0
    var return_message: String? = null
    var token: String? = null

    class Data {
        @SerializedName("TaskID")
        var taskID: String? = null
    }
}
