/*
 * Base fragment for MVP screens: onCreateView inflates the subclass layout and builds a presenter,
 * init runs once the host activity is created, and onDestroyView detaches and clears the
 * presenter.
 */
package com.branevia.futureclassroom.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.branevia.futureclassroom.utils.logI

/**
 *    desc   : 包含Present的Fragment
 */

abstract class BaseFragment<P : IBasePresenter> : Fragment() {

    var mPresenter: P? = null

    fun getmPresenter(): P? {
        return mPresenter
    }

    lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(getLayoutId(), container, false)
        // The presenter is rebuilt on each view creation because onDestroyView sets it to null.
        mPresenter = createPresenter()
        return mView
    }

    abstract fun getLayoutId(): Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    abstract  fun createPresenter(): P

    /**
     * 同 getPresenter()，供以属性形式读取
     */
    @get:JvmName("presenterProperty")
    val presenter: P?
        get() = getPresenter()

    fun getPresenter(): P? {
        // Recreates the presenter if it is read after onDestroyView cleared it, so a caller may
        // get a new instance.
        if (mPresenter == null) {
            mPresenter = createPresenter()
        }

        return mPresenter
    }

    override fun onDestroy() {
        super.onDestroy()
        logI("fesfesfsefse11111", "====" + mPresenter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        super.onDestroy()
        logI("fesfesfsefse", "====" + mPresenter)
        if (mPresenter != null) {
            mPresenter!!.detachView()

        }
        mPresenter = null
    }

    abstract fun init()
}
