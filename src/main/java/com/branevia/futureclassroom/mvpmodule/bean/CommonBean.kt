/*
 * Generic holder for a nullable list of items of type T.
 */
package com.branevia.futureclassroom.mvpmodule.bean

class CommonBean<T> {
    var data: List<T>? = null
}
