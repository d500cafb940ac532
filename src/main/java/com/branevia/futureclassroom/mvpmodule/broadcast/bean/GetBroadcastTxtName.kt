/*
 * Carries one mutable string in data, shaped like the token result.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

@Suppress("UNUSED")
class GetBroadcastTxtName(var data: String) {
}
