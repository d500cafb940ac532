/*
 * Answers version checks against the server version string saved at login, and asks the server
 * whether this app is licensed. Each isSupportVersion check goes through isAtLeast, which compares
 * the major and minor numbers, so all of them are false while serverVersion is null.
 * getRegisterInfo returns at once, and its answer arrives later through the observer.
 */
package com.branevia.futureclassroom.global

import com.branevia.futureclassroom.base.RegisterInfo
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper

/**
 * 服务器版本与APP授权
 */
object VersionControl {

    /**
     * 登录后获取的服务器版本号，例如 "3.5"；未登录时为 null
     */
    var serverVersion: String? = null

    @JvmName("currentServerVersion")
    fun getServerVersion(): String? = serverVersion

    /**
     * 服务器版本是否不低于 3.5
     */
    fun isSupportVersion_3_5(): Boolean = isAtLeast(3, 5)

    /**
     * 服务器版本是否不低于 3.6
     */
    fun isSupportVersion_3_6(): Boolean = isAtLeast(3, 6)

    /**
     * 服务器版本是否不低于 3.7
     */
    val isSupportVersion_3_7: Boolean
        get() = isAtLeast(3, 7)

    /**
     * 向服务器查询APP授权信息（select_app_type：0 未授权，1、2 已授权）
     * @param call 查询成功后回调是否已授权；查询失败时已提示错误，不回调
     */
    fun getRegisterInfo(call: ((Boolean) -> Unit)?) {
        Retrofit.API.getRegisterInfo()
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<RegisterInfo>() {
                override fun onSuccess(result: RegisterInfo) {
                    call?.invoke(result.select_app_type != 0)
                }
            })
    }

    private fun isAtLeast(major: Int, minor: Int): Boolean {
        // Examples: "3.10" gives major 3 and minor 10, so the 3.7 check passes; "3.5-beta" reads
        // minor 5 from its leading digits; "4" has no minor and counts as 4.0; a non-numeric major
        // such as "v3" gives false.
        val parts = serverVersion?.trim()?.split(".") ?: return false
        val serverMajor = parts.getOrNull(0)?.toIntOrNull() ?: return false
        val serverMinor = parts.getOrNull(1)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
        return serverMajor > major || (serverMajor == major && serverMinor >= minor)
    }
}
