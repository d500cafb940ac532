/*
 * Runs Retrofit observables on a shared thread pool and reports to a Result on the Android main
 * thread: get receives values and over receives the outcome. request expects HttpResponse bodies
 * and checks their code; execute passes any value through. Both treat error messages containing
 * 606, 401 or 505 as re-login, token refresh or websocket reconnect. On 401, getRequestToken or
 * getExecuteToken stores a new access token and subscribes again to the same observable with
 * afterNewToken true.
 */
package com.branevia.futureclassroom.net.retrofit.rxjava

import com.google.gson.JsonObject
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.mvpmodule.login.LoginCheckActivity
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool
import com.branevia.futureclassroom.utils.Log
import com.branevia.futureclassroom.utils.NetWorkUtil
import com.branevia.futureclassroom.utils.ToastUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object Request {

    private var Tag = this::class.java.simpleName

    /**
     * Keeps 3 core threads, with a maximum of 5. Idle extra threads end after 2 seconds. Threads
     * beyond the core 3 start only once the 100-slot queue is full.
     */
    private val mThreadPoolExecutor = ThreadPoolExecutor(3, 5,2,TimeUnit.SECONDS,LinkedBlockingQueue(100))

    /**
     * Shorthand that shows toasts and starts with no token retry.
     */
    fun <T : HttpResponse> request(observable: Observable<T>, tag: String,result: Result<T>) {
        request(observable, tag,true,result)
    }

    /**
     * Blocks the caller until the single value arrives and returns it. blockingSingle throws on an
     * error, an empty stream or more than one value.
     */
    fun <T : Serializable> call(observable: Observable<T>): T {
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.from(mThreadPoolExecutor)).blockingSingle()
    }

    /**
     * The observable keeps the token it was built with, so a request sent again after a new token
     * ([afterNewToken]) that still gets 401 fails instead of asking for yet another token.
     */
    fun <T : HttpResponse> request(observable: Observable<T>, tag: String, showMsg: Boolean, result: Result<T>, afterNewToken: Boolean = false) {
        // Work runs on the pool and callbacks run on the main thread, so Result methods and toasts
        // run on the UI thread.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.from(mThreadPoolExecutor))
            .subscribe(object : Observer<T> {
                // Set once onNext has reported failure, so that onComplete does not also report
                // success.
                private var failed = false

                override fun onSubscribe(d: Disposable) {
                    Log.logI(Tag, "====onSubscribe: ")
                }

                override fun onNext(t: T) {
                    // A NullPointerException or NumberFormatException thrown inside this block,
                    // including from result.get, becomes over(false) instead of reaching onError.
                    try {

                        // Only HTTP_RESULT_SUCCESS reaches get. Any other code in a delivered body
                        // counts as failure.
                        if (t.code == Config.Tag.HTTP_RESULT_SUCCESS) {

                            result.get(t)
                        } else {
                            // captureError handles 606 itself and toasts the server msg when
                            // showMsg is set. For any other code, such as 500, the generic toast
                            // ends with that code.
                            if (!captureError(t.code, t.msg, showMsg) && showMsg) {
                                ToastUtil.getInstance().show("请求服务器失败,请稍后重试: " + t.code)
                            }
                            failed = true
                            result.over(false)
                            android.util.Log.i("HTTP_FAIL", "服务器失败code: " + t.code + "===msg:" + t.msg)
                        }

                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        failed = true
                        result.over(false)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        failed = true
                        result.over(false)
                    }
                    Log.logI(Tag,"Jifefe44444"+t)
                }

                override fun onError(e: Throwable) {
                    Log.logI(Tag, "====onError: " + e.message + "===" + (e is SocketTimeoutException))

                    // Timeouts and refused connections toast only when showMsg is set, and they
                    // always fail.
                    if (e is SocketTimeoutException) {
                        if (showMsg) {
                            ToastUtil.getInstance().show("请求超时,请稍后重试")
                        }
                        result.over(false)
                    } else if (e is ConnectException) {
                        if (showMsg) {
                            ToastUtil.getInstance().show("连接失败,请稍后重试")
                        }
                        result.over(false)
                    } else {

                        // The message is searched as a substring, in order: 606 opens the login
                        // check screen, 401 fetches a token unless this is already the retry, and
                        // 505 reconnects the websocket login. Anything else fails.
                        if (e.message.orEmpty().contains("606")) {
                            LoginCheckActivity.openLoginCheckActivity(FutureCrApplication.getContext(), 606)
                            result.over(false)
                        } else if (e.message.orEmpty().contains("401") && !afterNewToken){
                            // over is not called here; the token callback or the rerun reports the
                            // outcome.
                            getRequestToken(observable,tag,showMsg,result)
                        } else if (e.message.orEmpty().contains("505")){
                            WSLoginTool.connect()
                            result.over(false)
                        } else {
                            result.over(false)
                        }

                    }

                }

                override fun onComplete() {
                    Log.logI(Tag, "====onComplete: ")
                    // An empty stream that completes also counts as success.
                    if (!failed) result.over(true)
                }

            })
    }

    /**
     * Like request but for any value type, with no code check. With no network it fails at once
     * without subscribing, and it shows the toast even when showMsg is false.
     */
    fun <T> execute(observable: Observable<T>, tag: String,showMsg: Boolean = true, result: Result<T>, afterNewToken: Boolean = false) {
        if (!NetWorkUtil.isNetworkAvailable(FutureCrApplication.getContext())) {
            ToastUtil.getInstance().show("请求失败,请检查网络稍后重试")
            result.over(false)
            return
        }
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.from(mThreadPoolExecutor))
            .subscribe(object : Observer<T> {
                override fun onNext(t: T) {
                    // A null value is skipped, and onComplete still reports success.
                    if (t == null) return
                    result.get(t)
                    android.util.Log.i(Tag, "==onNext: " + t)
                }

                override fun onError(e: Throwable) {

                    // Unlike request, a ConnectException gets no toast here; it falls through to
                    // the message checks and ends in the final branch.
                    var timeout = e is SocketTimeoutException
                    if (timeout){
                        if (showMsg) {
                            ToastUtil.getInstance().show("请求超时,请稍后重试")
                        }
                        result.over(false)
                    } else if (e.message.orEmpty().contains("606")) {
                        LoginCheckActivity.openLoginCheckActivity(FutureCrApplication.getContext(), 606)
                        result.over(false)
                    } else if (e.message.orEmpty().contains("401") && !afterNewToken){
                        getExecuteToken(observable,tag,showMsg,result)
                    } else if (e.message.orEmpty().contains("505")){
                        WSLoginTool.connect()
                        result.over(false)
                    }  else {
                        result.over(false)

                    }
                    android.util.Log.i(Tag, "==onError: " + e.message + "====" + e.toString() +"===="+ timeout)

                }

                override fun onComplete() {
                    // Every completion reports success, because this observer never marks failure
                    // in onNext.
                    result.over(true)
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    fun <T> getExecuteToken(observable: Observable<T>, tag: String,showMsg: Boolean, result: Result<T>){

        // The token call passes showMsg false, so it shows no timeout toast, but the no-network
        // toast can still appear.
        execute(HttpUtil.user().getAuthorization("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"), "获取用户过滤",false,
            object : Result<JsonObject>() {
                override fun get(response: JsonObject) {

                    // toString keeps the JSON quotes, which is why the comparison is against the
                    // quoted "\"success\"".
                    if (response.has("message") && (response.get("message").toString() == "\"success\"")) {
                        val access_token = response.get("access_token").asString
                        SPCache.getInstance().putString("login_access_token", access_token)

                        // Reruns with afterNewToken true, so a second 401 goes to over(false)
                        // instead of fetching another token.
                        execute(observable,tag,showMsg,result, true)
                    } else {
                        result.over(false)
                    }
                }
                // The token call's own success is ignored because the rerun reports its own
                // outcome. A failed token call reaches result.over(false).
                override fun over(success: Boolean) {
                    if (!success) result.over(false)
                }
            })

    }

    /**
     * 网络返回token失效执行令牌请求
     */
    fun <T : HttpResponse> getRequestToken(observable: Observable<T>, tag: String,showMsg: Boolean, result: Result<T>){

        // Same flow as getExecuteToken, but the rerun goes through request, so the body's code is
        // checked again.
        execute(HttpUtil.user().getAuthorization("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"), "获取用户过滤",false,
            object : Result<JsonObject>() {
                override fun get(response: JsonObject) {
                   if (response!!.has("message") && (response.get("message").toString() == "\"success\"")) {
                       val access_token = response.get("access_token").asString
                       SPCache.getInstance().putString("login_access_token", access_token)

                        request(observable,tag,showMsg,result, true)
                    } else {
                        result.over(false)
                    }
                }
                override fun over(success: Boolean) {
                    if (!success) result.over(false)
                }
            })

    }


    /**
     * 错误处理
     */
    internal fun captureError(errCode: Int, errMsg: String, showMsg: Boolean): Boolean {
        // Returns true only for 606, after opening the login check screen. Every other code
        // returns false, so the caller shows its own toast.
        var flag = false
        when (errCode){
            606 -> {
                LoginCheckActivity.openLoginCheckActivity(FutureCrApplication.getContext(), errCode)
                flag = true
            }
        }
        if (flag && showMsg)
            ToastUtil.getInstance().show(errMsg)
        return flag
    }

    fun <T> execute(observable: Observable<T>, s: String, result: Result<T>) {
        // Three-argument form that shows toasts and has no token retry.
        execute(observable, s, true, result)
    }

}
