package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean

/**
 * @Description: 资源地址
 */
class ResAddressResult(
    val code: Int,
    val file_type: Int,//文件类型
    val mp4url: String,//视频地址
    val mp4name: String,//视频名称
    val mp3url: String,
    val mp3name: String,
    val rtmpurl: String,
    val app_play_url: String,
    val hls_url: String,
    val transform_status: Int//转码状态
)
