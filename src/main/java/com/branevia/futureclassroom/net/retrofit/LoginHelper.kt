/*
 * Runs the login sequence as a chain of Retrofit calls, each started from the previous one's
 * success. login stores the token, requestServerVersion stores the parsed server version,
 * getUserInfo fills GlobalData.UserInfo and SPCache, and for servers without 3.5 support
 * getClassroomByUserID saves the classroom list before success is reported. Every response passes
 * through RxHelper.resultToData, and an error at any step ends the chain with call.onFail.
 * getUserInfo is only started after VersionControl.serverVersion is set, and it then branches on
 * VersionControl.isSupportVersion_3_5().
 */
package com.branevia.futureclassroom.net.retrofit

import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao
import com.branevia.futureclassroom.mvpmodule.greendao.utils.ConsoleDaoUtil
import com.branevia.futureclassroom.mvpmodule.login.LoginCallBack
import com.branevia.futureclassroom.mvpmodule.login.bean.SysInfoResult
import com.branevia.futureclassroom.mvpmodule.login.bean.UserResult
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper

/**
 * Holds no instance state; every function is in the companion and shares state only through global
 * objects.
 */
class LoginHelper {

    companion object{
        /*
     * 请求服务器版本
     */
        fun requestServerVersion(call: LoginCallBack) {
            Retrofit.api.getSysInfo()
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<SysInfoResult>() {
                        override fun onSuccess(result: SysInfoResult) {
                            var version = result.version
                            // Keeps the text after the last 'V' and drops the final character, so
                            // "Server V3.5.0;" gives "3.5.0". With no 'V', lastIndexOf returns -1
                            // and the start becomes 0.
                            version = version.subSequence(version.lastIndexOf("V") + 1,version.length - 1).toString()
                            VersionControl.serverVersion = version
                            //获取登录用户信息
                            getUserInfo(call)
                            // Called with a null argument once getUserInfo has been started; its
                            // outcome is never reported to call.
                            VersionControl.getRegisterInfo(null)
                        }

                        override fun onError(errorMsg: String) {
                            call.onFail(errorMsg)
                        }
                    })

        }
        /*
         * 获取用户相关信息
         */
        fun getUserInfo(call: LoginCallBack) {
            Retrofit.api.getLoginInfo()
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<UserResult>() {
                        override fun onSuccess(result: UserResult) {
                            //用户信息赋值
                            GlobalData.UserInfo.USER_NAME = result.userinfo.name
                            GlobalData.UserInfo.USER_AVATAR_PATH = result.userinfo.avatar_path
                            GlobalData.UserInfo.USER_ROLENAME = result.userinfo.rolename
                            // These globals are set before success is reported, so the callback
                            // can read them.
                            GlobalData.UserInfo.USER_ID = result.userinfo.id.toInt()

                            //是否修改默认密码
                            SPCache.getInstance().putInt("update_password",result.userinfo.is_signin)

                            // Servers supporting 3.5 finish here; older servers first need the
                            // classroom list stored locally.
                            if (VersionControl.isSupportVersion_3_5()){
                                call.onSuccess()
                            }
                            //获取教室id列表
                            else getClassroomByUserID(result.userinfo.id.toInt(),call)
                        }

                        override fun onError(errorMsg: String) {
                            call.onFail(errorMsg)
                        }
                    })
        }

        /**
         * 获取教室信息列表
         */
        fun getClassroomByUserID(userId: Int, call: LoginCallBack) {
            Retrofit.api.getClassroomByUserID(userId)
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<List<UserIdInfoDao>>() {
                        override fun onSuccess(result: List<UserIdInfoDao>) {
                            // Insertion is requested before onSuccess, so the callback runs after
                            // the list has been handed to the DAO.
                            ConsoleDaoUtil.getInstance().insertConsoleClsRoom(result)
                            call.onSuccess()

                        }

                        override fun onError(errorMsg: String) {
                            call.onFail(errorMsg)
                        }
                    })
        }
        /*
     * 登录
     * @param account 用户账号
     * @param pwd 用户密码
     */
        fun login(account: String, pwd: String, call: LoginCallBack) {
            Retrofit.api.login(account, pwd)
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<Any>() {
                        override fun onSuccess(result: Any) {
                            // The unwrapped data is untyped. Only a String counts as the token,
                            // and any other shape fails the login with a fixed message.
                            if (result is String){
                                //保存token值
                                GlobalData.UserInfo.LOGIN_TOKEN = result
                                //登录成功之后获取服务器版本号，再获取用户信息
                                requestServerVersion(call)
                            }else{
                                call.onFail("数据结构错误")
                            }

                        }

                        override fun onError(errorMsg: String) {
                            call.onFail(errorMsg)
                        }
                    })
        }
    }
}
