/*
 * Holds total and free memory, a version, a time value and is_simple.
 */
package com.branevia.futureclassroom.mvpmodule.login.bean

class SysInfoResult(
        val memory_sum: String,//总内存
        val memory_free: String,//空闲内存
        val version: String,//版本号
        val time: Int,
        var is_simple: Boolean)
