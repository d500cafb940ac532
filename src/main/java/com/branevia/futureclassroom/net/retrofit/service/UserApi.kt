package com.branevia.futureclassroom.net.retrofit.service

import com.google.gson.JsonObject
import com.branevia.futureclassroom.mvpmodule.bean.UserBean
import com.branevia.futureclassroom.mvpmodule.bean.UserIdBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 用户登录的接口
 */
interface UserApi{

    /**
     * 获取权限信息
     */
    @GET("accessToken")
    fun getAuthorization(@Query("client_id")clientId:String, @Query("secret")secret:String): Observable<JsonObject>


    /**
     * 通过用户id获取信息
     */
    @GET("/api/school/get_classroom_by_user_id")
    fun getUserId(@Query("access_token")access_token:String,@Query("user_id")user_id:Int):Observable<UserIdBean>



    /**
     * 通过凭证获取登录信息
     */
    @GET("/api/login/login")
    fun getLoginInfo(@Header("Authorization")authorization: String,
                     @Header("Token")token:String):Observable<UserBean>


    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/api/login/login")
    fun login(@Field("usernum")userNum:String,@Field("userpassword")userPassword:String):Observable<JsonObject>

}
