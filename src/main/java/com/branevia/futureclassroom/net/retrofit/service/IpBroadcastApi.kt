package com.branevia.futureclassroom.net.retrofit.service

import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreatTxtBroadcastRequestBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreatTxtBroadcastResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreatVoiceBroadcastRequestBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreatVoiceBroadcastResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastIpResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTimesAndVolumeResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTokenResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTxtName
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibIdRequestBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibIdResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.StopBroadcastTaskResult
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 电台广播api
 */
interface IpBroadcastApi {

    /**
     * 获取电台广播的ip
     */
    @GET("api/educontrol/ip")
    fun getBroadcastIp(@Header("authorization")access_token: String): Observable<GetBroadcastIpResult>

    /**
     * 获取电台广播，登录凭证
     */
    @GET("api/educontrol/iptoken")
    fun getBroadcastLoginToken( @Header("authorization")access_token: String): Observable<GetBroadcastTokenResult>

    /**
     * 通过用户id，获取终端设备
     */
    @GET("api/school/get_classroom_by_user_id")
    fun getTerminalArray(@Query("user_id")user_id:String,@Query("access_token")access_token:String): Observable<GetTerminalArray>

    /**
     * 获取音乐列表
     */
    @GET("api/educontrol/ipmusiclist")
    fun getMediaLibData(@Header("authorization")authorization: String):Observable<MediaLibData>

    /**
     * 获取媒体库id，从服务端
     */
    @POST("api/educontrol/ipmedia")
    fun getMediaLibIdFromUpload(
        @Header("authorization")authorization: String,
        @Header("Content-Type")contentType: String?,
        @Body body: GetMediaLibIdRequestBody):Observable<GetMediaLibIdResult>

    /**
     * 创建语音广播任务，通过媒体库id
     */
    @POST("api/educontrol/ipmediaplay")
    fun creatVoiceBroadcastTask(
        @Header("authorization")authorization: String,
        @Header("Content-Type")contentType:String,
        @Header("token")token:String,
        @Body body:CreatVoiceBroadcastRequestBody):Observable<CreatVoiceBroadcastResult>

    /**
     * 创建文字播报任务
     */
    @POST("api/educontrol/ipmediatxt")
    fun creatTxtBroadcastTask(
        @Header("authorization")authorization: String,
        @Header("Content-Type")contentType:String,
        @Header("token")token:String,
        @Body body:CreatTxtBroadcastRequestBody):Observable<CreatTxtBroadcastResult>

    /**
     *获取当前电台广播音量大小,和文字播报的次数
     */
    @GET("api/educontrol/tasktimes")
    fun getBroadcastTimesAndVolume(
        @Header("authorization")authorization: String,
        @Header("token")token:String,
        @Query("task_id")task_id:String):Observable<GetBroadcastTimesAndVolumeResult>

    /**
     * 获取文字播报 的名称
     */
    @GET("/api/educontrol/txtplaytitle")
    fun getBroadcastTxtName(
        @Header("authorization") authorization: String,
        @Query("task_id") taskid: String): Observable<GetBroadcastTxtName>

    /**
     * 停止播放广播接口
     */
    @FormUrlEncoded
    @PUT("api/educontrol/taskstop")
    fun stopBroadcastTask(
        @Header("Content-Type")contentType: String,
        @Header("Authorization")authorization: String,
        @Header("company") company: String,
        @Header("device_name") device_name: String,
        @Header("sign")sign: String,
        @Header("actioncode")actioncode: String,
        @Header("token")token:String,
        @Field("task_id")taskid:String):Observable<StopBroadcastTaskResult>

    /**
     * 视频置顶
     */
    @FormUrlEncoded
    @POST("api/video/video_personal_top")
    fun videoTop(
        @Header("Content-Type")contentType: String,
        @Field("res_id")video_id: Int,
        @Field("type")response_type: Int,
        @Field("access_token")access_token: String): Observable<HttpResponse>


}
