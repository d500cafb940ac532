package com.branevia.futureclassroom.mvpmodule.broadcast.bean

/**
 * 创建广播任务后通知播放界面的任务类型："0" 语音（媒体库/上传的音乐），"1" 文本播报
 */
class BroadcastTypeEvent(var data: String)
