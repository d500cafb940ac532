package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse

/**
 * 停止广播任务的结果（只有 status / code / msg）
 */
class StopBroadcastTaskResult : HttpResponse()
