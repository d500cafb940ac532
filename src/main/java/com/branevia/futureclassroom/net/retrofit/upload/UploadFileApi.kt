/*
 * Declares the Retrofit endpoint for one chunk of a chunked upload. The chunk metadata travel as
 * query parameters, the two credentials as headers and the bytes as a multipart body, and the
 * server's reply is emitted as an Observable.
 */
package com.branevia.futureclassroom.net.retrofit.upload

import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface UploadFileApi {
    @POST("api/resource/res_upload")
    fun uploadFile(
        @Query("chunkNumber") chunkNumber: Int,
        @Query("chunkSize") chunkSize: Long,
        @Query("currentChunkSize") currentChunkSize: Long,
        @Query("identifier") identifier: String,
        @Query("totalSize") totalSize: Long,
        @Query("totalChunks") totalChunks: Int,
        @Header("token") token: String,
        @Header("Authorization") header: String,
        @Body body: MultipartBody
    ): Observable<UploadHttpResponse>
}
