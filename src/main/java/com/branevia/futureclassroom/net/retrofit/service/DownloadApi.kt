/*
 * Declares Retrofit endpoints that fetch resource files as streamed raw response bodies, wrapped
 * in RxJava Observables.
 */
package com.branevia.futureclassroom.net.retrofit.service

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming

interface DownloadApi{


    /**
     * 下载
     */
    @Streaming
    @GET("/index/resource/resourcedownload")
    fun download(@Query("id")id:String,@Query("type")type:Int):Observable<ResponseBody>


    /**
     * 下载pdf
     */
    @Streaming
    @GET("/index/resource/resourcepdfdownload")
    fun downloadPdf(@Query("id")id:String):Observable<ResponseBody>

}
