package com.branevia.futureclassroom.event

/**
 * 推流广播事件
 */
class StreamLiveBroadcastEvent(
        val id: Int = 0,
        val name: String = "",
        val create_time: String = "",
        val stream_addr: String = "",
        val status: Int = 0)
