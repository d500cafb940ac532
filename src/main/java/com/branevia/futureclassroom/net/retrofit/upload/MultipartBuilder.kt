/*
 * Wraps a request body as the single form part named file of a multipart/form-data body; the File
 * overload takes only the file's name and delegates.
 */
package com.branevia.futureclassroom.net.retrofit.upload

import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 把一个分片包成上传接口的 multipart 请求体（表单字段 "file"）
 */
object MultipartBuilder {

    fun fileToMultipartBody(fileName: String, requestBody: RequestBody): MultipartBody {
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, requestBody)
            .build()
    }

    fun fileToMultipartBody(file: File, requestBody: RequestBody): MultipartBody =
        fileToMultipartBody(file.name, requestBody)
}
