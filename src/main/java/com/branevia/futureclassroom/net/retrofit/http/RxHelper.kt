/*
 * Provides stream transformers that subscribe on the io scheduler, deliver on the main thread and
 * retry through TokenExpire. An error whose message contains "401" refreshes the access token, and
 * one containing "505" logs in again with saved credentials. Either success resubscribes, so the
 * original request is sent again and the interceptor adds the new tokens. All other errors are
 * remapped or passed on, and they end the stream.
 */
package com.branevia.futureclassroom.net.retrofit.http

import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.login.LoginCheckActivity
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException

/**
 * Rx 转换数据
 */
object RxHelper {

    // 忽略结果转对象
    fun <T> resultToData(): ObservableTransformer<Result<T>, T> {
        // The map runs after retryWhen, so a response whose isSuccess is false is not retried; it
        // fails with return_message, which ErrorToastObserver can show.
        return ObservableTransformer {
            it.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(TokenExpire())
                .map { t ->

                    if (!t.isSuccess()) {
                        throw Throwable(t.return_message)
                    }

                    return@map t.data.data
                }
        }
    }

    /**
     * Same threading and retry as resultToData, but the value passes through unwrapped.
     */
    fun <T> result(): ObservableTransformer<T, T> {
        return ObservableTransformer {
            it.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(TokenExpire())
        }
    }

    /**
     * token过期
     */
    class TokenExpire : Function<Observable<out Throwable>, Observable<*>> {
        /**
         * Each error maps to an Observable: if it emits, retryWhen resubscribes the original
         * request; if it errors, the stream ends with that error.
         */
        override fun apply(t: Observable<out Throwable>): Observable<*> {
            return t.flatMap { throwable ->
                when {
                    // 连接超时
                    throwable is SocketTimeoutException -> {
                        // Timeouts and connection failures are replaced by fixed messages and
                        // never retried.
                        Observable.error(Throwable("请求超时,请稍后重试"))
                    }
                    // 连接错误
                    throwable is ConnectException -> {
                        Observable.error(Throwable("连接失败,请稍后重试"))
                    }
                    // 401异常
                    throwable.message?.contains("401") == true -> {
                        // Stores the fresh access token; its emission triggers the resubscribe
                        // that sends the request again.
                        Retrofit.API.getAuthorization()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnNext { GlobalData.LOGIN_ACCESS_TOKEN = it.data.access_token }
                    }
                    // 606异常
                    throwable.message?.contains("606") == true -> {
                        // Opens the login check screen with code 606, then ends the stream with
                        // the original error.
                        LoginCheckActivity.openLoginCheckActivity(FutureCrApplication.app, 606)
                        Observable.error(throwable)
                    }
                    // 505错误
                    throwable.message?.contains("505") == true -> {

                        // Credentials saved in SPCache; if either is missing or empty, the
                        // original error is passed on.
                        val account = SPCache.getInstance().getString("loginAccount")
                        val password = SPCache.getInstance().getString("loginPassword")

                        if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {

                            Retrofit.API
                                .login(account, password)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .doOnNext {
                                    // A failed login ends the stream with its message instead of
                                    // retrying.
                                    if (!it.isSuccess()) {
                                        throw Exception(it.return_message)
                                    }
                                    // The login payload becomes the token header value for the
                                    // retried request, and the websocket login reconnects.
                                    GlobalData.UserInfo.LOGIN_TOKEN =
                                        it.data.data as String
                                    WSLoginTool.connect()
                                }
                        } else Observable.error(throwable)
                    }
                    else -> {
                        return@flatMap Observable.error<Any>(throwable)
                    }
                }
            }
        }
    }
}
