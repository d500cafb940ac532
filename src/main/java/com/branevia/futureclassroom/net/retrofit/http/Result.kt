/*
 * Response wrapper: isSuccess checks the loosely typed result code, and the payload sits in
 * data.data.
 */
package com.branevia.futureclassroom.net.retrofit.http

import com.branevia.futureclassroom.global.Config

class Result<T>(
    val result: Any,
    val return_message: String,
    val data: Data<T>
) {
    fun isSuccess(): Boolean {
        if (result is Int)
            return result == Config.Tag.HTTP_RESULT_SUCCESS

        // Non-Int codes such as "200" or 200.0 parse to 200f and count as success.
        return result.toString().toFloatOrNull() == 200f
    }

    class Data<T>(
        val status: String,
        val data: T
    )
}
