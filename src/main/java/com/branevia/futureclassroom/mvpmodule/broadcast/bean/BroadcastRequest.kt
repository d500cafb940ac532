/*
 * Holds a JSON request for the broadcast websocket. Gson writes the top-level fields under their
 * Kotlin names and the Data fields under the capitalised keys given by @SerializedName.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 *@describe：webscoket 广播？is me 请求类 json字符串封装
 */
class BroadcastRequest {

    var actioncode:String?=null
    var company:String?=null
    var data: Data? = null
    var result = 0
    var return_message: String? = null
    var token: String? = null

    class Data {
        @SerializedName("HashKey")
        var hashKey: String? = null
        @SerializedName("Volume")
        var volume: Int? = null
        @SerializedName("EndPointsList")
        var endPointsList: String? = null
        /**
         * Typed as Any?, so its JSON form depends on whatever object is assigned at runtime.
         */
        @SerializedName("EndPointsAdditionalProp")
        var endPointsAdditionalProp: Any? = null
        @SerializedName("TaskID")
        var taskID: String? = null
        @SerializedName("TaskName")
        var taskName: String? = null
        @SerializedName("TaskPriority")
        var taskPriority: Int? = null
    }
}
