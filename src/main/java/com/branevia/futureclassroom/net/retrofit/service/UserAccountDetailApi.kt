package com.branevia.futureclassroom.net.retrofit.service

import com.branevia.futureclassroom.mvpmodule.mine.account.bean.ModifyAccountResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.PUT

/**
 * 用户账号信息接口
 */
interface UserAccountDetailApi {

    /**
     * 修改账号信息
     */
    @FormUrlEncoded
    @PUT("api/login/change_user_message")
    fun modifyAccount(
        @Header("Content-Type")contentType: String,
        @Header("Authorization")authorization: String,
        @Header("token")token:String,
        @Field("name")name:String,
        @Field("autograph")autograph:String,
        @Field("avatar_path")avatar_path:String,
        @Field("sex")sex:String):Observable<ModifyAccountResult>




    /**
     * 修改密码
     */
    @FormUrlEncoded
    @PUT("api/login/changepass")
    fun modifyPassword(
        @Header("Content-Type")contentType: String,
        @Header("Authorization")authorization: String,
        @Header("token")token:String,
        @Field("nowPass")nowPass:String,
        @Field("newPass1")newPass1:String):Observable<ModifyAccountResult>

}
