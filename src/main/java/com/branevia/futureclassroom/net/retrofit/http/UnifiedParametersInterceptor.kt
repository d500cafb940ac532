/*
 * OkHttp interceptor that wraps each request's parameters in a common envelope. The envelope holds
 * fixed company and device_name values, the access token as sign, an actioncode built from the
 * method and last path segment, and the original parameters under data. GET and DELETE carry it in
 * the query string, and POST and PUT carry it in the body. The Authorization and token headers are
 * added only for these four methods; a request with any other method is sent unchanged.
 */
package com.branevia.futureclassroom.net.retrofit.http

import com.branevia.futureclassroom.global.GlobalData
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import java.util.Locale

/**
 * 统一参数拦截器
 */
class UnifiedParametersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Stays null for other methods, so both the header step and the rebuild are skipped.
        var builder: Request.Builder? = null

        when (request.method) {
            "GET" -> {
                builder = request.newBuilder().url(appendUnifiedParameters(request))
            }
            "POST", "PUT" -> {
                builder =
                    request.newBuilder().method(request.method, buildUnifiedParameters(request))
            }
            "DELETE" -> {
                builder = request.newBuilder().url(appendUnifiedParameters(request))
            }
        }

        // 添加统一请求头
        addUnifiedHeader(builder)

        builder?.apply {

            build()?.apply {
                request = this
            }
        }

        return chain.proceed(request)
    }

    /**
     * 构建统一参数
     */
    private fun buildUnifiedParameters(request: Request): RequestBody? {
        val sign: String? = GlobalData.LOGIN_ACCESS_TOKEN

        val arr = request.url.pathSegments
        val actionCode = StringBuffer()

        // The lowercased method, an underscore and the last segment; for example, POST
        // /api/user/login gives "post_login".
        if (arr.isNotEmpty()) {
            actionCode.append(request.method.toLowerCase(Locale.ROOT))
            actionCode.append("_")
            actionCode.append(arr.last())
        }

        // 请求体
        request.body?.apply {

            return when (this) {
                is FormBody -> {

                    // The four fixed fields come first, then each form field is re-keyed; for
                    // example, user=tom becomes data[user]=tom.
                    val unified = FormBody.Builder()
                        .add("company", "BL")
                        .add("device_name", "TE-0600R")
                        .add("sign", sign ?: "")
                        .add("actioncode", actionCode.toString())

                    for (i in 0 until size) {
                        unified.add("data[${this.name(i)}]", this.value(i))
                    }

                    unified.build()
                }
                else -> {
                    // Any other body is read fully into memory and inserted as raw text under
                    // "data", so it must already be valid JSON.
                    val buffer = Buffer()
                    this.writeTo(buffer)
                    val json = buffer.readUtf8()
                    val newBody = "{" +
                            "\"company\": \"BL\"," +
                            "\"sign\": \"${sign ?: ""}\"," +
                            "\"device_name\": \"TE-0600R\"," +
                            "\"actioncode\": \"$actionCode\"," +
                            "\"data\": $json" +
                            "}"

                    // Always sent as application/json, whatever the original content type.
                    newBody.toRequestBody("application/json".toMediaType())
                }
            }
        }

        return request.body
    }

    /**
     * 追加统一参数
     */
    private fun appendUnifiedParameters(request: Request): HttpUrl {

        val url = request.url.newBuilder()

        // 参数
        val json = JSONObject()
        // Each query parameter moves into a JSON object; repeated names keep only the first value,
        // and a name without a value is dropped by JSONObject.put.
        request.url.queryParameterNames.forEach {
            json.put(it, request.url.queryParameter(it))
            url.removeAllQueryParameters(it)
        }

        // 操作code
        val arr = request.url.pathSegments
        val actionCode = StringBuffer()

        if (arr.isNotEmpty()) {
            actionCode.append(request.method.toLowerCase(Locale.ROOT))
            actionCode.append("_")
            actionCode.append(arr.last())
        }

        val sign: String? = GlobalData.LOGIN_ACCESS_TOKEN

        // 添加统一参数
        url.addQueryParameter("company", "BL")
            .addQueryParameter("device_name", "TE-0600R")
            .addQueryParameter("actioncode", actionCode.toString())
            .addQueryParameter("sign", sign)
            .addQueryParameter("data", json.toString())

        return url.build()
    }

    /**
     * 添加统一请求头
     */
    private fun addUnifiedHeader(builder: Request.Builder?) {

        // Values are read on every request, so tokens refreshed in RxHelper apply on retry; a null
        // access token gives "Bearer null".
        builder?.run {
            addHeader("Authorization", "Bearer ${GlobalData.LOGIN_ACCESS_TOKEN}")
            addHeader("token", GlobalData.UserInfo.LOGIN_TOKEN)
        }
    }
}
