package com.branevia.futureclassroom.net.retrofit.service

import com.google.gson.JsonObject
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.ControllableClassroomBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean
import com.branevia.futureclassroom.net.retrofit.response.DataListHttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 实况转播等服务接口
 */
interface VideoApi {


    /**
     * 获取可控教室
     */
    @GET("/api/school/get_classroom_by_user_id")
    fun getControllableClassroom(
        @Query("access_token")access_token: String,
        @Query("user_id")user_id: Int):Observable<DataListHttpResponse<ControllableClassroomBean.Data>>

    /**
     * 确定请求直播地址
     */
    @GET("/api/recorder/mobileliving")
    fun getLiveBroadcastUrl(
        @Header("authorization")access_token:String = "Bearer "
                + SPCache.instance.getString("login_access_token"),
    @Header("token")token:String= SPCache.instance.getString("login_token").toString()
    )
            : Observable<JsonObject>

    /**
     * 获取监控设备接口
     */
    @GET("api/school/get_recorder_by_classroom")
    fun getMonitorForClassId(
        @Query("access_token")access_token:String,
        @Query("inspection_id")inspection_id:Int)
            : Observable<DataListHttpResponse<LiveBroadcastListBean>>

    /**
     * 关闭直播
     */
    @HTTP(method = "DELETE",path = "/api/recorder/mobileliving",hasBody = true)
    @FormUrlEncoded
    fun closeLiveBroadcast(
        @Field("id")id: Int)
            : Observable<JsonObject>

    /**
     * 直播准备
     */
    @POST("/api/recorder/mobileliving")
    @FormUrlEncoded
    fun liveBroadcastReady(
        @Field("name")name: String)
            : Observable<JsonObject>

    /**
     * 获取直播列表
     */
    @GET("api/recorder/recorder_list")
    fun getLiveBroadcastList(
        @Query("access_token")access_token: String,
        @Query("style")style: Int)
            : Observable<DataListHttpResponse<LiveBroadcastListBean>>



    /**
     * 获取个人视频列表
     */
    @GET("api/video/video_list")
    fun getVideoList(
        @Query("access_token")access_token:String)
            : Observable<DataListHttpResponse<VideoListBean>>

}
