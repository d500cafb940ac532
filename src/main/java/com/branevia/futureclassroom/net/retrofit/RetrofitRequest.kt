/*
 * Wraps the app's HTTP calls for login, user lookup, resource management and downloads, using
 * HttpUtil service factories and the Request helper. Each method hands a call to Request together
 * with a Result, whose get() receives the parsed body and whose over(success) is used to report
 * failures to the caller's callback. Login is a nested chain: an authorization call stores an
 * access token in SPCache, a login call stores a login token, getUserInfo reads both back to fetch
 * the profile, and getUserId stores the user id and classroom data. Later steps read the tokens
 * from SPCache, so they rely on the earlier steps having written them.
 */
package com.branevia.futureclassroom.net.retrofit

import android.util.Log
import com.alibaba.fastjson.JSON
import com.google.gson.JsonObject
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.mvpmodule.bean.UserBean
import com.branevia.futureclassroom.mvpmodule.bean.UserIdBean
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao
import com.branevia.futureclassroom.mvpmodule.greendao.utils.ConsoleDaoUtil
import com.branevia.futureclassroom.mvpmodule.login.LoginCallBack
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import com.branevia.futureclassroom.net.retrofit.download.RetrofitDownload
import com.branevia.futureclassroom.net.retrofit.rxjava.CallBack
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpUtil
import com.branevia.futureclassroom.net.retrofit.rxjava.Request
import com.branevia.futureclassroom.net.retrofit.rxjava.Result

class RetrofitRequest private constructor() {

    fun getToken(call: CallBack<JsonObject>) {
        // The authorization body is handed to call as is, without the message check that login
        // performs.
        Request.execute(HttpUtil.user().getAuthorization("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"), "获取用户过滤", false, object : Result<JsonObject>() {
            override fun get(response: JsonObject) {
                call.onResponse(response)
            }

            // Failures are passed on through call.onFail().
            override fun over(success: Boolean) {
                if (!success) {
                    call.onFail()
                }
            }
        })
    }

    //获取token及用户信息
    fun login(account: String, pwd: String, call: LoginCallBack) {
        // First step of login: obtain an access token, and only then send the account and
        // password.
        Request.execute(HttpUtil.user().getAuthorization("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"), "获取accessToken", object : Result<JsonObject>() {
            override fun get(response: JsonObject) {
                // toString() keeps the JSON quotes, so the raw text is compared with
                // "\"success\"". Any other message is reported to call as a failed request.
                if (response.has("message") && response.get("message").toString() == "\"success\"") {
                    // If the body has no access_token field, this line throws instead of reporting
                    // through call.
                    val access_token: String = response.get("access_token").asString
                    SPCache.getInstance().putString("login_access_token", access_token)
                    // Nesting this request inside the first callback makes sure login_access_token
                    // is stored before the login call runs.
                    Request.execute(HttpUtil.user().login(account, pwd), "http登陆获取Token", false, object : Result<JsonObject>() {
                        override fun get(response: JsonObject) {
                            // A response without a code field reaches neither call.response nor
                            // getUserInfo from this branch.
                            if (response.has("code")) {
                                Log.i("jfiojesiuseutsepote","===="+response.get("code").toString())
                                // A numeric code 200 prints as 200 and matches, but a string code
                                // "200" prints with its quotes and goes to the error branch.
                                if (response.get("code").toString() == "200") {
                                    val token: String = response.get("data").toString()
                                    // A JSON string such as "abc" prints as five characters with
                                    // quotes, and substring(1, 4) leaves abc.
                                    val tokenStr = token.substring(1, token.length - 1)
                                    SPCache.getInstance().putString("login_token", tokenStr)
                                    // getUserInfo reads back both tokens that were just written to
                                    // SPCache.
                                    getUserInfo(call)
                                } else {
                                    call.response(response.get("code").asInt, response.get("msg").asString)
                                }
                            }
                        }

                        override fun over(success: Boolean) {
                            if (!success) {
                                call.response(-1, "请求数据失败,请重试")
                            }
                        }
                    })

                } else {
                    call.response(-1, "请求数据失败,请重试")
                }
            }

            override fun over(success: Boolean) {
                if (!success) {
                    call.response(-1, "请求数据失败,请重试")
                }
            }
        })
    }

    //获取用户信息
    fun getUserInfo(call: LoginCallBack) {
        // Both tokens come from SPCache, so this works only after login has stored them.
        val token: String = SPCache.getInstance().getString("login_access_token").toString()
        val loginToken: String = SPCache.getInstance().getString("login_token").toString()
        // The access token is sent with a Bearer prefix, and the login token is sent as a separate
        // argument.
        Request.request(HttpUtil.user().getLoginInfo("Bearer $token", loginToken), "获取用户过滤", object : Result<UserBean>() {
            override fun get(response: UserBean) {
                if (response.code == Config.Tag.HTTP_RESULT_SUCCESS) {
                    // The whole UserBean is stored under userInfo as JSON text produced by
                    // fastjson.
                    SPCache.getInstance().putString("userInfo",JSON.toJSON(response).toString() )
                    val access_token: String = SPCache.getInstance().getString("login_access_token").toString()
                    // response.data and its userinfo must be present, because the !! operators
                    // throw otherwise.
                    val userBean: UserIdInfoDao? = response.data!!.userinfo
                    getUserId(access_token, userBean!!.id.toString(), object : CallBack<UserIdBean>() {
                        override fun onResponse(response: UserIdBean) {
                            if (response.code == Config.Tag.HTTP_RESULT_SUCCESS) {
                                // Only a successful UserIdBean reaches call.getUserInfo, and every
                                // other outcome is sent to call.response.
                                call.getUserInfo(response)
                            } else {
                                call.response(response.code, response.msg)
                            }
                        }

                        override fun onFail() {
                            call.response(-1, "请求数据失败,请重试")
                        }
                    })
                } else {
                    call.response(response.code, response.msg)
                }
            }

            override fun over(success: Boolean) {
                if (!success) {
                    call.response(-1, "请求数据失败,请重试")
                }
            }
        })
    }

    //获取用户ID信息
    fun getUserId(accessToken: String, userId: String, call: CallBack<UserIdBean>) {
        // userId is converted back to an Int, so text that is not a number throws
        // NumberFormatException here.
        Request.request(HttpUtil.user().getUserId( accessToken, userId.toInt()), "获取用户过滤", object : Result<UserIdBean>() {
            override fun get(response: UserIdBean) {
                // loginUserId and the classroom data are saved only when the code signals success.
                if(response.code==Config.Tag.HTTP_RESULT_SUCCESS){
                    SPCache.getInstance().putString("loginUserId",userId )
                    ConsoleDaoUtil.getInstance().insertConsoleClsRoom(response.data)
                }
                // call receives the response whatever its code, so the caller must check the code
                // itself, as getUserInfo does.
                call.onResponse(response)
            }

            override fun over(success: Boolean) {
                if (!success) {
                    call.onFail()
                }
            }
        })
    }

    //置頂資源
    fun setVideoOrResourceTop(res_id: Int, type: Int, index: Int, callBack: com.branevia.futureclassroom.base.CallBack<HttpResponse>?) {
        Request.request(HttpUtil.resource().videoOrResourceTop(res_id, type), "", object : Result<HttpResponse>() {
            override fun get(response: HttpResponse) {
                callBack?.onSuccess(response)
            }

            // Failure is reported with code 0 and an empty message, and a null callBack means the
            // result is dropped.
            override fun over(success: Boolean) {
                if (!success) {
                    callBack?.onFail(0, "")
                }
            }
        })
    }

    //删除資源
    fun deleteResource(resid: String, index: Int, callBack: com.branevia.futureclassroom.base.CallBack<HttpResponse>?) {
        Request.request(HttpUtil.resource().deleteResource(resid), "", object : Result<HttpResponse>() {
            override fun get(response: HttpResponse) {
                callBack?.onSuccess(response)
            }

            override fun over(success: Boolean) {
                if (!success) {
                    callBack?.onFail(0, "")
                }
            }
        })
    }

    //下载資源
    fun download(id: String, type: Int, filePath: String?, downloadDao: DownloadDao?, listener: DownloadListener?) {
        // listener must not be null because of the !!, and the whole call does nothing if
        // RetrofitDownload.instance is null.
        RetrofitDownload.instance?.download(HttpUtil.download(listener!!).download(id, type), filePath, downloadDao, listener)
    }

    //下载连接地址的资源
    fun downloadPdf(id: String, type: Int, filePath: String?, downloadDao: DownloadDao?, listener: DownloadListener?) {
        // Same as download, except that the service's downloadPdf endpoint is called with the id
        // alone.
        RetrofitDownload.instance?.download(HttpUtil.download(listener!!).downloadPdf(id), filePath, downloadDao, listener)
    }


    companion object {
        private var instance: RetrofitRequest? = null
            get() {
                if (field == null) {
                    field = RetrofitRequest()
                }
                return field
            }
            set(instance) {
                field = instance
            }

        /**
         * The constructor is private, so this is the only way to reach the shared instance.
         */
        fun get(): RetrofitRequest {
            return instance!!
        }
    }
}
