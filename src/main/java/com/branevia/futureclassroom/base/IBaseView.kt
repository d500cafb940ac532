/*
 * View contract exposing a toast message and the hosting Activity.
 */
package com.branevia.futureclassroom.base

import android.app.Activity

/**
 * View接口基类
 */
interface IBaseView {

    fun toast(hint: String)

    fun activity(): Activity
}
