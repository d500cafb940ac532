package com.branevia.futureclassroom.event

/**
 * 上传状态 EventBean
 */
class UploadStateEvent()
