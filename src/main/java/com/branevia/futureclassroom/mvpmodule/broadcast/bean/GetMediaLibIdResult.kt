/*
 * Pairs an integer id with an optional error message, null by default.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

@Suppress("UNUSED")
class GetMediaLibIdResult(var id:Int,var errorMsg:String? = null){

}
