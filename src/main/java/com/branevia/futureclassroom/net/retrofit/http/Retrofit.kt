/*
 * Holds the single Api object the app calls through. setUrlAndInit must run before API, api or
 * getAPI is read, because API is lateinit and is assigned only in init. Every Api built here
 * shares one lazily created OkHttpClient, which runs the unified parameters interceptor before
 * basic logging.
 */
package com.branevia.futureclassroom.net.retrofit.http

import com.branevia.futureclassroom.net.retrofit.http.api.Api
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * retrofit
 */
object Retrofit {

    private var url: String? = null

    /**
     * Created on the first init and reused when the URL is set again, so its interceptors and
     * timeout apply to every rebuilt Api.
     */
    private val okHttpClient by lazy {

        val loggingInterceptor = HttpLoggingInterceptor()

        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        OkHttpClient.Builder()
            .addInterceptor(UnifiedParametersInterceptor())
            .addInterceptor(loggingInterceptor)
            .retryOnConnectionFailure(true) // 自动重试
            .connectTimeout(10, TimeUnit.SECONDS) // 连接时间 10秒
            .build()
    }

    lateinit var API: Api

    /** The same Api instance, for the callers that read it as `Retrofit.api` or `Retrofit.getAPI()`. */
    val api: Api get() = API

    @JvmName("getApiInstance")
    fun getAPI(): Api = API

    fun setUrlAndInit(url: String) {
        // Only the scheme is added, so the argument must be a host with optional port and path,
        // without a scheme.
        this.url = "http://$url"
        init()
    }

    private fun init() {
        url?.let {
            API = retrofit2.Retrofit.Builder()
                .baseUrl(it)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api::class.java)
        }
    }
}
