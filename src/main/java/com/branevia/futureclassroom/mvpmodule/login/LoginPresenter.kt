/*
 * Runs a two-stage login. login stores ip, account and pwd and starts the HTTP login through
 * LoginModel. onSuccess then records the IP globally and opens the web-socket login, whose outcome
 * arrives as EventBus events. A "login" status tells the view and saves the credentials, and
 * "error_login" opens LoginCheckActivity with 607. HTTP failures and lost connections hide the
 * progress dialog. The stored fields must be set by login before these callbacks run.
 */
package com.branevia.futureclassroom.mvpmodule.login

import android.text.TextUtils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.event.ConnectionLoginStatusEvent
import com.branevia.futureclassroom.event.LoginStatusEvent
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool
import com.branevia.futureclassroom.utils.StringUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginPresenter(var mView: LoginContract.LoginView) : BasePresenter<LoginContract.LoginView, LoginContract.Model>(mView, true), LoginCallBack {

    init {
        // The presenter passes itself as the LoginCallBack, so LoginHelper's results come back to
        // onSuccess and onFail.
        mModel = LoginModel(this)
    }

    override fun onSuccess() {
        val ip = mIp
        GlobalData.CURRENT_LOGIN_SERVER_IP = ip

        //登录Web服务器
        WSLoginTool.connect()
    }

    override fun onFail(msg: String) {
        // Empty messages, and ones containing "606" or "IllegalStateException", hide the dialog
        // without a toast.
        if (!TextUtils.isEmpty(msg) && !msg.contains("606") && !msg.contains("IllegalStateException")) {
            mView.toast(msg)
        }

        mView.showDialog(false)
    }

    private var mIp: String = ""
    private var mAccount: String = ""
    private var mPwd: String = ""

    fun login(ip: String, account: String, pwd: String) {
        mIp = ip
        mAccount = account
        mPwd = pwd

        mModel!!.httpLogin(account, pwd)

    }


    //Web服务器登录失败情况下回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ConnectionLoginStatusEvent) {

        // A manual disconnect returns before showDialog, so the dialog is left unchanged.
        if (bean.isManuallyDisconnect == true) return

        if (!bean.isConnected) {
            WSLoginTool.closeConnect()

            mView.toast(mView.activity().getString(R.string.login_toast_link_server_fail))

        }
        mView.showDialog(false)
    }

    //服务器登录状态回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: LoginStatusEvent) {
        when (bean.mStatus) {
            "login" -> {
                mView.loginSuccess()
                // The view is told of success first; the save is skipped only when the IP or
                // account is empty.
                if (StringUtil.isEmpty(mIp) || StringUtil.isEmpty(mAccount)) return
                mModel?.saveLoginInfo(mIp, mAccount, mPwd)
            } // 连接服务器成功
            "error_login" -> {
                LoginCheckActivity.openLoginCheckActivity(mView.activity(), 607)
            }
        }
    }

}
