/*
 * Turns RxJava observer events into simpler callbacks. Each value runs onSuccess and then
 * onFinish(true), an error runs onError with its message and then onFinish(false), and completion
 * does nothing.
 */
package com.branevia.futureclassroom.net.retrofit

import io.reactivex.observers.DisposableObserver

/**
 * 网络请求结果处理类
 */
abstract class ResultObserver<T> : DisposableObserver<T>() {

    override fun onNext(t: T) {
        onSuccess(t)
        onFinish(true)
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        // A null message becomes the text "null".
        onError(e.message.toString())
        onFinish(false)
    }

    /*请求成功*/
    abstract fun onSuccess(result: T)
    /*请求失败*/
    open fun onError(errorMsg: String) {}
    /*请求结束*/
    open fun onFinish(isSuccess: Boolean) {}
}
