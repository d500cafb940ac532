/*
 * Mutable holder for a file's path and name on the server; both start as null.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

/**
 * 上传到服务器的文件：服务器上的路径和文件名（上传完成后通知文本播报界面，也是 ipmedia 的请求体）
 */
class GetMediaLibIdRequestBody {
    var path: String? = null
    var name: String? = null
}
