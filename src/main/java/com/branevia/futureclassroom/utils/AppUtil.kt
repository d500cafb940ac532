/*
 * Collects app-level helpers: a one-second fast-click guard, version name lookup, the first
 * non-loopback address of the chosen IP family, and one-time registration of a connectivity
 * broadcast receiver. The click time and the receiver live in object fields, so they are shared
 * across the whole process. unregisterReceiverNetwork goes through the context passed to it, so it
 * should get the same context that registered the receiver.
 */
package com.branevia.futureclassroom.utils

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import com.branevia.futureclassroom.widget.NetworkConnectChangedReceiver
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface

/**
 * APP 相关工具：版本号、本机IP、防重复点击、网络变化广播
 */
object AppUtil {

    /**
     * 两次点击的最小间隔（毫秒）
     */
    private const val MIN_CLICK_DELAY_TIME = 1000L

    /**
     * Shared by every call site, so a click on one button within a second of a click on any other
     * counts as fast.
     */
    private var lastClickTime = 0L

    private var networkReceiver: NetworkConnectChangedReceiver? = null

    /**
     * 距上一次点击不到 1 秒时返回 true（本次点击应被忽略）
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        // Example: clicks at t and t + 600 ms: the second returns true and leaves lastClickTime at
        // t, so a third at t + 1000 ms passes.
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true
        }
        lastClickTime = now
        return false
    }

    /**
     * 当前APP的版本名
     */
    @JvmStatic
    fun getAppVersionName(context: Context): String {
        return try {
            // A missing package and a null versionName both give an empty string.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * 本机（非回环）IP地址
     * @param useIPv4 true 返回 IPv4 地址，false 返回 IPv6 地址
     */
    @JvmStatic
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            for (netInterface in interfaces.toList()) {
                // Interfaces that are down or loopback are skipped; the first matching address
                // wins, in the order the system lists them.
                if (!netInterface.isUp || netInterface.isLoopback) continue
                for (address in netInterface.inetAddresses.toList()) {
                    if (address.isLoopbackAddress) continue
                    if (useIPv4 && address is Inet4Address) {
                        return address.hostAddress ?: ""
                    }
                    if (!useIPv4 && address is Inet6Address) {
                        val host = address.hostAddress ?: continue
                        val index = host.indexOf('%')
                        // The part from % onward is the zone index; e.g. fe80::1%wlan0 becomes
                        // FE80::1.
                        return if (index < 0) host.uppercase() else host.substring(0, index).uppercase()
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a socket error, falls through to the empty result.
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 注册网络变化广播
     */
    @JvmStatic
    fun registerReceiverNetwork(context: Context) {
        // A second registration is ignored while a receiver is held.
        if (networkReceiver != null) return
        val receiver = NetworkConnectChangedReceiver()
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        networkReceiver = receiver
    }

    /**
     * 注销网络变化广播
     */
    @JvmStatic
    fun unregisterReceiverNetwork(context: Context) {
        networkReceiver?.let {
            context.unregisterReceiver(it)
            networkReceiver = null
        }
    }
}
