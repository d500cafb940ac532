/*
 * Generic response that adds a nullable list payload to the shared status fields.
 */
package com.branevia.futureclassroom.net.retrofit.response

import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse

class DataListHttpResponse<T>: HttpResponse(){

    var data: List<T>? = null
}
