package com.branevia.futureclassroom.mvpmodule.login

interface LoginCallBack {

    fun onSuccess()
    fun onFail(msg: String) {}

}
