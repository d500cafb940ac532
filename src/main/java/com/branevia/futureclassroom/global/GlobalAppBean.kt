package com.branevia.futureclassroom.global

/**
 * APP 中些数据，下次启动会消失
 */
object GlobalAppBean {

    /**
     * 是否连接上服务器
     */
    var isConnect = false

    /**
     * 登陆是否连接上服务器
     */
    var isLoginConnect = false

    /**
     * 是否IP连接成功过
     */
    var isIpConnect = true

    /**
     * 是否网络连接上
     */
    var isNetConnect = true

    /**
     * 选择文档标注的模式是那个
     */
    var annotationMode = 0

    /**
     * 选择文档标注的attrId
     */
    var annotationAttrId = 1

    /*
    true：ip广播已登录上服务器
    false：ip广播未登录上服务器
     */
    var isIpSuccessConnected = false


}
