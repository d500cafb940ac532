/*
 * Checks connectivity through ConnectivityManager and uses a regex to check dotted IPv4 strings,
 * optionally followed by a port.
 */
package com.branevia.futureclassroom.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络状态与服务器地址格式校验
 */
object NetWorkUtil {

    /**
     * Matches one octet 0-255 without leading zeros: 01 and 256 fail, while 0 and 250 pass.
     */
    private val IP_PART = "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)"
    private val IP_REGEX = Regex("^$IP_PART(\\.$IP_PART){3}$")

    /**
     * 当前是否有可用的网络连接
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // A missing active network and a disconnected one both give false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * 是否为合法的 IPv4 地址，例如 192.168.1.10
     */
    @JvmStatic
    fun ipCheck(ip: String): Boolean = IP_REGEX.matches(ip)

    /**
     * 是否为合法的 “IP:端口”，例如 192.168.1.10:8080（端口 1-65535）
     */
    @JvmStatic
    fun ipAndPortCheck(ipAndPort: String): Boolean {
        val index = ipAndPort.lastIndexOf(':')
        // No colon, or a colon at the start, rejects the string; the last colon is used, so the
        // port is whatever follows it.
        if (index <= 0) return false
        // A non-numeric port such as 80a fails here before the IP is checked.
        val port = ipAndPort.substring(index + 1).toIntOrNull() ?: return false
        return ipCheck(ipAndPort.substring(0, index)) && port in 1..65535
    }
}
