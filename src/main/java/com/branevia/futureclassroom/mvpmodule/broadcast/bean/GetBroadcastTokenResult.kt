/*
 * Wraps a single string result in a mutable data property.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

@Suppress("UNUSED")
class GetBroadcastTokenResult(var data: String) {
}
