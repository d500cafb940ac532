/*
 * Base presenter that holds its view weakly, can register itself with EventBus, and releases the
 * view, subscription and model in detachView.
 */
package com.branevia.futureclassroom.base

import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

/**
 *    desc   : P层的父基类
 */

open class BasePresenter<out V : IBaseView, M> : IBasePresenter {
    private var mIsRegisterEvent = false

    /**
     * view 层 「弱引用」
     */
    private var mViewRef: WeakReference<V>? = null

    /**
     * Model层
     */
    protected var mModel: M? = null

    constructor(view: V) {
        attachView(view)
    }


    constructor(view: V, isHasEvent: Boolean) {
        // Set before attachView, which reads it to decide whether to register.
        mIsRegisterEvent = isHasEvent
        attachView(view)
    }


    /**
     * 绑定View
     *
     * @param v V
     */
    private fun attachView(v: V) {

        if (mIsRegisterEvent) {
            EventBus.getDefault().register(this)
        }

        mViewRef = WeakReference(v)
    }

    override fun isViewAttach(): Boolean {
        // False once detached or once the view has been garbage collected.
        return mViewRef?.get() != null
    }

    @Suppress("UNCHECKED_CAST")
    fun getView(): V? {
        if (mViewRef != null) {
            return mViewRef!!.get() as V
        }
        return null
    }

    /**
     * 解除View
     */
    override fun detachView() {
        if (mViewRef != null) {
            mViewRef!!.clear()
            mViewRef = null
        }
        if (mIsRegisterEvent) {
            EventBus.getDefault().unregister(this)
        }
        if (mModel != null) {
            mModel = null
        }
    }
}
