package com.branevia.futureclassroom.mvpmodule.broadcast.bean

/**
 * 创建文字播报任务（ipmediatxt）的请求体，IpBroadcastApi 用作 @Body 类型（无调用方填写字段）
 */
class CreatTxtBroadcastRequestBody
