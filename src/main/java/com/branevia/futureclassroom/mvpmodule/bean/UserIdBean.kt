/*
 * HttpResponse subtype carrying a flat, nullable list of UserIdInfoDao entries.
 */
package com.branevia.futureclassroom.mvpmodule.bean

import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse

class UserIdBean : HttpResponse() {
    var data: List<UserIdInfoDao>? = null
}
