/*
 * Callback used by Request: get receives each value and over reports the outcome; start and fail
 * always return false.
 */
package com.branevia.futureclassroom.net.retrofit.rxjava

import org.reactivestreams.Subscription

abstract class Result<T> {

    abstract fun get(response: T)

    fun start(apiSubscription: Subscription): Boolean {
        return false
    }

    fun fail(errCode: Int, errMsg: String): Boolean {
        return false
    }

    abstract fun over(success: Boolean)

}
