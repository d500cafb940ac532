/*
 * Declares the Retrofit endpoints for login and account data, classrooms, recordings and live
 * streams, resources, and the broadcast system. Retrofit builds the implementation, and each call
 * returns an RxJava Observable that sends the request when it is subscribed. Most responses are
 * parsed into Result, but getAuthorization and getLiveBroadcastUrl use other types. Parameters
 * travel as query strings, as url-encoded form fields in the methods marked FormUrlEncoded, or as
 * a serialized body. Paths that start with a slash resolve from the host root, and the others
 * resolve relative to the base URL's path.
 */
package com.branevia.futureclassroom.net.retrofit.http.api

import com.google.gson.JsonObject
import com.branevia.futureclassroom.base.RegisterInfo
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.bean.Classroom
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastPassword
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateTextBroadcastTaskBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateVoiceAnnouncementTaskBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTimesAndVolumeResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao
import com.branevia.futureclassroom.mvpmodule.login.bean.SysInfoResult
import com.branevia.futureclassroom.mvpmodule.login.bean.UserResult
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean.ResAddressResult
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.EducontrolListResult
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean
import com.branevia.futureclassroom.net.retrofit.http.AccessTokenRsp
import com.branevia.futureclassroom.net.retrofit.http.Result
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface Api {
    @GET("/api/login/getRegisterInfo")
    fun getRegisterInfo(): Observable<Result<RegisterInfo>>

    @GET("/api/login/login")
    fun getLoginInfo(): Observable<Result<UserResult>>

    /**
     * The path has no leading slash, so it resolves under the base URL. When a Kotlin caller omits
     * clientId or secret, the default strings are sent as the client_id and secret query
     * parameters. The reply is parsed straight into AccessTokenRsp, with no Result wrapper.
     */
    @GET("accessToken")
    fun getAuthorization(
        @Query("client_id")
        clientId: String = "YOUR_CLIENT_ID",
        @Query("secret")
        secret: String = "YOUR_CLIENT_SECRET"
    ): Observable<AccessTokenRsp>

    /** app端辨别二维码扫码结果。uuid 每次生成二维码携带的随机字符串，mac 设备的唯一标识。*/
    @POST("/api/educontrol/appqrcode")
    fun identifyCode(
        @Query("uuid") uuid: String,
        @Query("mac") mac: String
    ): Observable<Result<List<String>>>

    /**
     * Posts usernum and userpassword as form fields to the same path that getLoginInfo reads with
     * GET. The data stays untyped as Any, so callers have to interpret it themselves.
     */
    @POST("/api/login/login")
    @FormUrlEncoded
    fun login(
        @Field("usernum")
        usernum: String,
        @Field("userpassword")
        userpassword: String
    ): Observable<Result<Any>>

    /**
     * Sends the current and new password as form fields in a PUT request, and the reply is parsed
     * as Result<Boolean>.
     */
    @FormUrlEncoded
    @PUT("api/login/changepass")
    fun modifyPassword(
        @Field(value = "nowPass")
        nowPass: String,
        @Field(value = "newPass1")
        newPass1: String
    ): Observable<Result<Boolean>>

    /**
     * Only name is required. autograph, avatar_path and sex default to empty strings, and Retrofit
     * drops a field only when its value is null, so omitted fields are still sent, each with an
     * empty value.
     */
    @FormUrlEncoded
    @PUT("api/login/change_user_message")
    fun modifyAccount(
        @Field(value = "name")
        name: String,
        @Field(value = "autograph")
        autograph: String = "",
        @Field(value = "avatar_path")
        avatar_path: String = "",
        @Field(value = "sex")
        sex: String = ""
    ): Observable<Result<Boolean>>

    @FormUrlEncoded
    @PUT("api/login/firstChangePass")
    fun modifyFirstPassword(
        @Field(value = "password")
        password: String
    ): Observable<Result<Any>>

    @GET("/api/educontrol/lists")
    fun getEducontrolList(): Observable<Result<EducontrolListResult>>

    @GET("/api/system/sysdata_info")
    fun getSysInfo(): Observable<Result<SysInfoResult>>

    /** 获取课堂列表(老师展示更多)*/
    @GET("/api/school/get_classroom_list")
    fun getClassroomList(@Query("user_id") secret: Int = GlobalData.UserInfo.USER_ID): Observable<Result<List<Classroom>>>

    /** 获取课堂列表(学生辅助端) */
    @GET("/api/school/get_classroom_by_user_id")
    fun getClassroomByUserID(@Query("user_id") secret: Int): Observable<Result<List<UserIdInfoDao>>>

    //获取直播列表
    @GET("api/recorder/recorder_list")
    fun getLiveBroadcastList(@Query("style") style: Int): Observable<Result<List<LiveBroadcastListBean>>>

    @GET("api/video/video_list")
    fun getVideoList(): Observable<Result<List<VideoListBean>>>

    /**
     * Shares one endpoint for videos and resources: res_id and the integer type both go as form
     * fields, and the reply is left untyped.
     */
    @FormUrlEncoded
    @POST("api/video/video_personal_top")
    fun videoOrResourceTop(
        @Field(value = "res_id")
        res_id: Int,
        @Field(value = "type")
        type: Int
    ): Observable<Result<Any>>

    //根据 inspection_id(用户ID) 获取录播
    @GET("api/school/get_recorder_by_classroom")
    fun getMonitorForClassId(@Query("inspection_id") inspectionId: Int): Observable<Result<List<LiveBroadcastListBean>>>

    /**
     * getLiveBroadcastUrl and liveBroadcastReady use this same path, so the HTTP method alone
     * picks the operation. This call uses DELETE with the id query parameter.
     */
    @DELETE("/api/recorder/mobileliving")
    fun closeLiveBroadcast(@Query("id") id: Int): Observable<Result<Any>>

    /**
     * Returns a raw JsonObject instead of Result, so callers read its fields by name.
     */
    @GET("/api/recorder/mobileliving")
    fun getLiveBroadcastUrl(): Observable<JsonObject>

    @FormUrlEncoded
    @POST("/api/recorder/mobileliving")
    fun liveBroadcastReady(@Field("name") name: String): Observable<Result<Any>>

    @GET("/api/resource/resource_view")
    fun getResAddress(@Query("id") id: Int): Observable<Result<ResAddressResult>>

    @GET("/api/resource/get_user_resource_size")
    fun getResourceSize(): Observable<Result<Any>>

    //删除资源
    @DELETE("api/resource/delete_some_resource")
    fun deleteResource(
        @Query("resource_string") resource_string: String,
        @Query("type") type: Int = 1
    ): Observable<Result<Any>>

    /**
     * If authority is omitted it is sent as the string "0". filesize is a Long, so sizes beyond
     * the Int range are sent intact.
     */
    @FormUrlEncoded
    @POST("api/resource/vue_resource")
    fun addResource(
        @Field("name") name: String,
        @Field("path") path: String,
        @Field("filesize") filesize: Long,
        @Field("postfix") postfix: String,
        @Field("authority") authority: String = "0"
    ): Observable<Result<Any>>


    /**
     * All ten filters are required, non-null query parameters, so each one is sent even when it
     * holds an empty string. The Kotlin parameter authonity maps to the authority query key.
     */
    @GET("api/resource/resource")
    fun getResourceInfo(
        @Query("keyword") keyword: String,
        @Query("create_id") create_id: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("file_type") file_type: String,
        @Query("grade_id") grade_id: String,
        @Query("subject_id") subject_id: String,
        @Query("is_short") is_short: String,
        @Query("data_type") data_type: String,
        @Query("authority") authonity: String
    ): Observable<Result<List<ResourceBean>>>

    @FormUrlEncoded
    @POST("api/educontrol/ipmedia")
    fun getMediaLibIdFromUpload(
        @Field("path") path: String,
        @Field("name") name: String
    ): Observable<Result<Any>>


    @GET("api/educontrol/ipmusiclist")
    fun getMediaLibData(): Observable<Result<MediaLibData>>

    /**
     * This is the form-encoded form of createATextBroadcastTask, which posts to the same path with
     * a body. Retrofit sends each element of terminalId as its own repeated terminalId field, so
     * an empty array sends no terminal ids.
     */
    @FormUrlEncoded
    @POST("api/educontrol/ipmediatxt")
    fun creatTxtBroadcastTask(
        @Field("id") id: Int,
        @Field("repeatTime") repeatTime: Int,
        @Field("playTitle") playTitle: String,
        @Field("volume") volume: Int,
        @Field("txtContent") txtContent: String,
        @Field("path") path: String,
        @Field("speed") speed: Int,
        @Field("terminalId") terminalId: IntArray
    ): Observable<Result<Any>>

    /**
     * This is the form-encoded counterpart of createVoiceAnnouncementTask on the same path. Here
     * too, terminalId expands into one repeated field per element.
     */
    @FormUrlEncoded
    @POST("api/educontrol/ipmediaplay")
    fun creatVoiceBroadcastTask(
        @Field("id") id: Int,
        @Field("repeatTime") repeatTime: Int,
        @Field("volume") volume: Int,
        @Field("terminalId") terminalId: IntArray
    ): Observable<Result<Any>>

    @GET("api/educontrol/ipwebsocketpassword")
    fun getBroadcastPassword(): Observable<Result<BroadcastPassword>>

    /**
     * Like getBroadcastLoginToken, this leaves the payload untyped as Any.
     */
    @GET("api/educontrol/ip")
    fun getBroadcastIp(): Observable<Result<Any>>

    @GET("api/educontrol/iptoken")
    fun getBroadcastLoginToken(): Observable<Result<Any>>

    /**
     * All four paging values are required integers and are sent as query parameters.
     */
    @GET("api/educontrol/getIpmusic")
    fun getMediaLib(
        @Query("is_short") is_short: Int,
        @Query("page_index") page_index: Int,
        @Query("page_size") page_size: Int,
        @Query("totalNumber") totalNumber: Int
    ): Observable<Result<GetMediaLibResult>>


    /**
     * Calls the same endpoint as getClassroomByUserID, which uses a leading slash while this one
     * resolves relative to the base URL. The result is parsed into GetTerminalArray items instead.
     * When a Kotlin caller omits the id, it is taken from GlobalData.UserInfo.USER_ID.
     */
    @GET("api/school/get_classroom_by_user_id")
    fun getTerminalArray(@Query("user_id") id: Int = GlobalData.UserInfo.USER_ID): Observable<Result<List<GetTerminalArray>>>

    /**
     * Posts the same path as creatTxtBroadcastTask, but the whole request is one body object
     * serialized by the Retrofit converter rather than form fields.
     */
    @POST("api/educontrol/ipmediatxt")
    fun createATextBroadcastTask(
        @Body body: CreateTextBroadcastTaskBody
    ): Observable<Result<Any>>

    @POST("api/educontrol/ipmediaplay")
    fun createVoiceAnnouncementTask(
        @Body body: CreateVoiceAnnouncementTaskBody
    ): Observable<Result<Any>>

    /**
     * Uses GET on the appqrcode path that identifyCode posts to, and the result is parsed as a
     * single String.
     */
    @GET("/api/educontrol/appqrcode")
    fun getCode(): Observable<Result<String>>

    /**
     * The task id travels as the task_id query key here and in getBroadcastTxtName.
     */
    @GET("api/educontrol/tasktimes")
    fun getBroadcastTimesAndVolume(@Query("task_id") taskid: String): Observable<Result<GetBroadcastTimesAndVolumeResult>>

    @GET("/api/educontrol/txtplaytitle")
    fun getBroadcastTxtName(@Query("task_id") taskid: String): Observable<Result<Any>>

    /**
     * Stops a task with PUT and sends the id as the form field taskid, not task_id.
     */
    @FormUrlEncoded
    @PUT("api/educontrol/taskstop")
    fun stopBroadcastTask(@Field("taskid") taskid: String): Observable<Result<Any>>

}
