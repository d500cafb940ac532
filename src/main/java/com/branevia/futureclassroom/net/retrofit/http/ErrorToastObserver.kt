/*
 * Base RxJava 2 observer: each emission calls onSuccess and then onFinish(true), and an error goes
 * through an optional toast, then onError(String), then onFinish(false).
 */
package com.branevia.futureclassroom.net.retrofit.http

import com.branevia.futureclassroom.utils.ToastUtil
import io.reactivex.observers.DisposableObserver

/**
 * rxjava2 回调
 */
abstract class ErrorToastObserver<T> : DisposableObserver<T>() {
    override fun onNext(t: T) {
        onSuccess(t)
        onFinish(true)
    }

    override fun onError(e: Throwable) {
        // No toast when the message is null or contains "606" or "IllegalStateException"; the two
        // hooks below still run.
        if (e.message != null
            && !e.message!!.contains("606")
            && !e.message.toString().contains("IllegalStateException")
        )
            ToastUtil.show(e.message!!)
        onError(e.message.toString())
        onFinish(false)
    }

    override fun onComplete() {}

    abstract fun onSuccess(result: T)

    open fun onFinish(isSuccess: Boolean) {}

    open fun onError(errorMsg: String) {}
}
