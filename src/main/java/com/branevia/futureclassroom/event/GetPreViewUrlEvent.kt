package com.branevia.futureclassroom.event

/**
 * 文件预览状态 EventBean
 */
class GetPreViewUrlEvent(val urls: String, val file_type: Int, val transform_status: Int)
