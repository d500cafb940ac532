/*
 * Builds Retrofit instances, each over a newly built OkHttpClient, so nothing is cached and every
 * call gets its own connection pool. newRetrofitForUpload, newRetrofit and newRetrofitHaveBody end
 * up with the same setup: BASIC logging, retry on connection failure, a 10-second connect timeout,
 * Gson conversion and RxJava2 Observables. newRetrofitForDownload drops both the logging and the
 * Gson converter, so its services can only return types Retrofit handles itself, such as
 * ResponseBody.
 */
package com.branevia.futureclassroom.net.retrofit

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求客户端
 */
object Client {

    /**
     * 创建retrofit
     */
    fun newRetrofitForUpload(baseUrl: String): Retrofit {
        // Same builder chain as newRetrofit, so the two give equivalent instances.
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(newClientUpload())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        return retrofit
    }

    /**
     * Gson + RxJava retrofit for HttpUtil's user, resource and video services.
     */
    fun newRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(newClientUpload())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * As newRetrofit, but with its own client, which logs only request lines and response status
     * (broadcast and account services, whose requests carry form bodies).
     */
    fun newRetrofitHaveBody(baseUrl: String): Retrofit {
        // Built inline with the same settings as newClientUpload, so changing one does not change
        // the other.
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        val client = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build()
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * Without a converter factory, only Retrofit's built-in types such as ResponseBody can be
     * returned, which matches DownloadApi's streaming methods.
     */
    fun newRetrofitForDownload(baseUrl: String): Retrofit {
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(newClientDownload())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        return retrofit
    }

    /**
     * 创建客户端OKHttpClient
     */
    private fun newClientUpload(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // BASIC logs the request method and URL and the response code and timing, but no headers
        // or bodies.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        return OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true) //连接失败时重试
                .connectTimeout(10, TimeUnit.SECONDS)//默认可以不写
                .build()
    }

    /**
     * No logging interceptor here, so download traffic is never logged.
     */
    private fun newClientDownload() :OkHttpClient{
        return OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build()
    }
}
