/*
 * Mutable envelope with action code, company, token and result fields, plus a Data payload whose
 * keys are serialized as TaskID and EndPointsList.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 * 广播WS请求：把终端从任务中移除
 */
class RemoveTerminalsFromTaskRequest {
    var actioncode: String? = null
    var company: String? = null
    var data: Data? = null
    var result = 0
    var return_message: String? = null
    var token: String? = null

    class Data {
        @SerializedName("TaskID")
        var taskID: String? = null
        @SerializedName("EndPointsList")
        var endPointsList: String? = null
    }
}
