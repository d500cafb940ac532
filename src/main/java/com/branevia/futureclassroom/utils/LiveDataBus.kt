/*
 * Hands out one shared MutableLiveData per string key from a process-wide singleton, creating it
 * on first request under the object's lock.
 */
package com.branevia.futureclassroom.utils

import androidx.lifecycle.MutableLiveData

/**
 * 以字符串为键的 LiveData 总线：同一个键总是拿到同一个 MutableLiveData。
 */
class LiveDataBus private constructor() {

    private val bus = HashMap<String, MutableLiveData<Any?>>()

    /**
     * 取出（没有则新建）键 key 的 LiveData；type 只表明携带的数据类型。
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<*>): MutableLiveData<T> {
        // type is never read; T comes only from the caller's unchecked cast, so every user of a
        // key must agree on its data type.
        return bus.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>
    }

    companion object {
        private val instance = LiveDataBus()

        @JvmStatic
        fun get(): LiveDataBus = instance
    }
}
