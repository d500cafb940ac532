package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse

/**
 * 创建语音广播任务的返回
 */
class CreatVoiceBroadcastResult : HttpResponse()
