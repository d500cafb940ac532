package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse

/**
 * 创建文字播报任务的返回
 */
class CreatTxtBroadcastResult : HttpResponse()
