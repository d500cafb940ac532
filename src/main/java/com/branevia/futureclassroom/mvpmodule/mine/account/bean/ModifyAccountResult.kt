/*
 * Response body for an account modification request, carrying a nullable Boolean result.
 */
package com.branevia.futureclassroom.mvpmodule.mine.account.bean

import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse

class ModifyAccountResult : HttpResponse() {
    var data: Boolean? = null
}
