/*
 * HttpResponse subtype whose nullable data field holds a single string.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse

class GetBroadcastIpResult : HttpResponse() {
    var data: String? = null
}
