/*
 * Request body for a text broadcast whose fields are all nullable and start null, so callers set
 * only what they need.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

class CreateTextBroadcastTaskBody {
    var path: String? = null
    var repeatTime: Int? = null
    var speed: Int? = null
    var task_name: String? = null
    var terminal_id: IntArray? = null
    var txtContent: String? = null
    var volume: Int? = null
}
