package com.branevia.futureclassroom.base

interface CallBack<T> {

    fun onSuccess(t: T)

    /**
     * Empty by default, so failures are ignored unless an implementer overrides this.
     */
    fun onFail() {}
}
