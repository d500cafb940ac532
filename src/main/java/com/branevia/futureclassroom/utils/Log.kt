/*
 * Thin wrappers over android.util.Log at info and error level, offered both as top-level functions
 * and on a Log object, and each replaces a null message with the text null.
 */
package com.branevia.futureclassroom.utils

/**
 * 日志输出（Java 中通过 LogKt.logI / LogKt.logE 调用）
 */
fun logI(tag: String?, msg: String?) {
    android.util.Log.i(tag, msg ?: "null")
}

fun logE(tag: String?, msg: String?) {
    android.util.Log.e(tag, msg ?: "null")
}

/**
 * 以 Log.logI / Log.logE 形式调用的同一组日志方法
 */
object Log {
    fun logI(tag: String?, msg: String?) {
        android.util.Log.i(tag, msg ?: "null")
    }

    fun logE(tag: String?, msg: String?) {
        android.util.Log.e(tag, msg ?: "null")
    }
}
