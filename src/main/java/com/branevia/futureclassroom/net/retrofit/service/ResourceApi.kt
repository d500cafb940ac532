package com.branevia.futureclassroom.net.retrofit.service

import com.google.gson.JsonObject
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.StopBroadcastTaskResult
import com.branevia.futureclassroom.mvpmodule.resource.bean.FilterTypeBean
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.net.retrofit.response.DataListHttpResponse
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 资源库Api
 */
interface ResourceApi {



    /**
     * 获取具体年级
     */
    @GET("api/org/org")
    fun getGrade(@Query("access_token")access_token:String=SPCache.instance.getString("login_access_token").toString(),@Query("level")level:String="3",
                 @Query("direction")direction:String="balance")
            : Observable<DataListHttpResponse<FilterTypeBean>>


    /**
     * 获取科目
     */
    @GET("api/cate/subject")
    fun getSubject(@Query("access_token")access_token:String=SPCache.instance.getString("login_access_token").toString())
            : Observable<DataListHttpResponse<FilterTypeBean>>


    /**
     * 获取资源
     */
    @GET("api/resource/resource")
    fun getResourceInfo(@Header("authorization")access_token: String, @Header("token")token:String,
                        @Query("keyword")keyword: String, @Query("create_id")create_id: String,
                        @Query("page")page: Int, @Query("size")size: Int, @Query("file_type")file_type: String,
                        @Query("grade_id")grade_id: String, @Query("subject_id")subject_id: String,
                        @Query("is_short")is_short: String, @Query("data_type")data_type: String,
                        @Query("authonity")authonity: String)
            : Observable<DataListHttpResponse<ResourceBean>>

    /**
     * 删除资源
     */
    @HTTP(method = "DELETE",path = "api/resource/delete_some_resource",hasBody = true)
    @FormUrlEncoded
    fun deleteResource(@Field("resource_string")resource_string:String,
                       @Field("access_token")access_token:String=SPCache.instance.getString("login_access_token").toString(),
                       @Field("type")type:Int=1)
            : Observable<HttpResponse>

    /**
     * 视频或者资源置顶
     */
    @FormUrlEncoded
    @POST("api/video/video_personal_top")
    fun videoOrResourceTop(
        @Field("res_id")res_id: Int,
        @Field("type")response_type: Int): Observable<HttpResponse>

    /**
     * 写入资源信息
     */
    @FormUrlEncoded
    @POST("api/resource/vue_resource")
    fun addResource(
        @Field("name")name: String,
        @Field("path")path: String,
        @Field("filesize")filesize: Long,
        @Field("postfix")postfix: String,
        @Field("authority")authority: String = "0"): Observable<HttpResponse>

    /**
     * 停止播放广播接口
     */
    @FormUrlEncoded
    @PUT("api/educontrol/taskstop")
    fun stopBroadcastTask(@Field("task_id")taskid:String):Observable<StopBroadcastTaskResult>


    /**
     * 获取资源地址
     */
    @GET("/api/resource/resource_view")
    fun getResAddress(
        @Query("id")id: Int,
        @Query("access_token")access_token: String = SPCache.instance.getString("login_access_token").toString())
            : Observable<JsonObject>

    /**
     * 获取用户资源使用情况
     */
    @GET("/api/resource/get_user_resource_size")
    fun getResourceSize(
        @Header("authorization")access_token: String = "Bearer " + SPCache.instance.getString("login_access_token"),
        @Header("token")token:String= SPCache.instance.getString("login_token").toString()
    ): Observable<JsonObject>

}
