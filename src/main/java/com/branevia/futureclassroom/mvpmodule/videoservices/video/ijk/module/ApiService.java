/*
 * Declares a Retrofit endpoint that form-encodes one string into a field named "parameter", posts
 * it to a fixed path and returns the reply as a String-typed Call.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.module;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("/kkgame/entrance")
    Call<String> live(@Field("parameter") String parameter);

}
