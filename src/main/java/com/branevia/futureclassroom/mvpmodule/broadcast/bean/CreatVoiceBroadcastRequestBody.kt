package com.branevia.futureclassroom.mvpmodule.broadcast.bean

/**
 * 创建语音广播任务（ipmediaplay）的请求体，IpBroadcastApi 用作 @Body 类型（无调用方填写字段）
 */
class CreatVoiceBroadcastRequestBody
