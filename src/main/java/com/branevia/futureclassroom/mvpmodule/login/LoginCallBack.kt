package com.branevia.futureclassroom.mvpmodule.login

import com.branevia.futureclassroom.mvpmodule.bean.UserIdBean

interface LoginCallBack {

    fun onSuccess()
    fun onFail(msg: String) {}

    /** RetrofitRequest's login chain: a failed step with the server's code and message. */
    fun response(code: Int, msg: String) {}

    /** RetrofitRequest's login chain: the user's classroom list. */
    fun getUserInfo(userIdBean: UserIdBean) {}

}
