/*
 * Turns an RxJava stream into three upload callbacks. Completion itself triggers none of them, so
 * a subclass learns of success only through each emitted item.
 */
package com.branevia.futureclassroom.net.retrofit.upload

import io.reactivex.observers.DisposableObserver

/**
 * 分片上传的观察者：服务器回复交给 onUploadSuccess，失败交给 onUploadFail；
 * UploadFileRequestBody 在写出请求体时通过 onProgressChange 报告进度（百分比）
 */
abstract class FileUploadObserver<T> : DisposableObserver<T>() {

    override fun onNext(t: T) {
        onUploadSuccess(t)
    }

    override fun onError(e: Throwable) {
        onUploadFail(e)
    }

    override fun onComplete() {}

    /** 已写出 bytesWritten / contentLength 字节 */
    fun onProgressChange(bytesWritten: Long, contentLength: Long) {
        // Whole percent, rounded down; e.g. 4096 of 10000 bytes gives 40. A zero or negative
        // length reports nothing, which also avoids dividing by zero.
        if (contentLength > 0) onProgress((bytesWritten * 100 / contentLength).toInt())
    }

    abstract fun onUploadSuccess(t: T)

    abstract fun onUploadFail(e: Throwable)

    abstract fun onProgress(progress: Int)
}
