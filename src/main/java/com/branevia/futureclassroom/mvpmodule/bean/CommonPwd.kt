package com.branevia.futureclassroom.mvpmodule.bean

/**
 * 加密资源、视频的密码：打开前由 SecretKeyDialog 校验
 */
class CommonPwd(
    val password: String?,
    val hasPassword: Boolean
)
