/*
 * Response model whose nested Data carries the access token string.
 */
package com.branevia.futureclassroom.net.retrofit.http

// 获取access_token
class AccessTokenRsp(
    var message: String,
    var return_message: String,
    val data: Data
) {
    class Data(
        var access_token: String
    )
}
