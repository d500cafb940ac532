/*
 * Presenter contract for releasing the view and checking attachment.
 */
package com.branevia.futureclassroom.base

/**
 *    desc   : Presenter的父接口
 */

interface IBasePresenter {

    fun detachView()

    fun isViewAttach(): Boolean
}
