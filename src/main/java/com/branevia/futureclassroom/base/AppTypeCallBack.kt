/*
 * Abstract callback receiving whether the app is a non-general version.
 */
package com.branevia.futureclassroom.base

abstract class AppTypeCallBack {

    /**
     * 是否为非通用版 除了通用版其他都返回true
     */
   abstract fun onCall(isNotGeneralVersion:Boolean)
}
