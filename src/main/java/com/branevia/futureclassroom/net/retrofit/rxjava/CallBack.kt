/*
 * Response callback: subclasses must handle a response, while the failure and progress hooks do
 * nothing by default.
 */
package com.branevia.futureclassroom.net.retrofit.rxjava

abstract class CallBack<in T> {

    abstract fun onResponse(response: T)

    open fun onFail(){}

    fun onProgress(path:String, progress:Float, total:Long){}

}
