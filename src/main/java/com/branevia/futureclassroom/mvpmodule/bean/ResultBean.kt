/*
 * Serializable result with four read-only string fields, each defaulting to empty.
 */
package com.branevia.futureclassroom.mvpmodule.bean

import java.io.Serializable

open class ResultBean : Serializable {

    val device_name: String = ""
    val actioncode: String = ""
    val return_message: String = ""
    val data: String = ""
}
