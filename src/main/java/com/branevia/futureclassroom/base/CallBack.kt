/*
 * Result callback with a required onSuccess and no-op default failure handlers.
 */
package com.branevia.futureclassroom.base

interface CallBack<T> {

    fun onSuccess(t: T)

    fun onFail() {}

    /**
     * 带错误码和信息的失败回调，默认忽略
     */
    fun onFail(code: Int, msg: String) {}
}
