/*
 * Groups the login MVP pieces: Model runs the HTTP login and stores credentials, LoginView
 * receives success and dialog changes, and Presenter ties them through BasePresenter.
 */
package com.branevia.futureclassroom.mvpmodule.login

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.base.IBaseView

abstract class LoginContract {
    interface Model {
        fun httpLogin(account: String, pwd: String)
        fun saveLoginInfo(ip: String, account: String, pwd: String)
    }

    interface LoginView : IBaseView {
        fun loginSuccess()
        fun showDialog(isShow: Boolean)
    }

    open class Presenter(view: LoginView, isRegister: Boolean) : BasePresenter<LoginView, Model>(view, isRegister)

}
