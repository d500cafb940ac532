package com.branevia.futureclassroom.mvpmodule.broadcast.bean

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
        var HashKey: String? = null
        /**
         * Nullable Int, unlike result, so an unset volume stays distinct from an explicit 0.
         */
        var Volume: Int? = null
        var EndPointsList: String? = null
        var EndPointsAdditionalProp: Any? = null
        var TaskID: String? = null
        var TaskName: String? = null
        var TaskPriority: Int? = null
    }
}
