package com.branevia.futureclassroom.event

/**
 * 上传成功后发出的事件（不带数据）
 */
class EventUpload
