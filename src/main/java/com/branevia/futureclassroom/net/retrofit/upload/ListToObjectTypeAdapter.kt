/*
 * A Gson type adapter that builds UploadHttpResponse.Data from a JSON value that may be either an
 * object or an array. An array yields a Data with every field null. An object is read key by key
 * into local variables, which are then passed to the Data constructor. write produces nothing, so
 * the adapter is only useful for reading.
 */
package com.branevia.futureclassroom.net.retrofit.upload

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ListToObjectTypeAdapter : TypeAdapter<UploadHttpResponse.Data>() {

    override fun read(`in`: JsonReader): UploadHttpResponse.Data {

        var status: String? = null
        var ecode: String? = null
        var message: String? = null
        var filePath: String? = null
        var fileName: String? = null
        var postFix: String? = null
        var fileType: Int? = null
        var fileSize: Int? = null
        // The array is opened and closed right away, which works only for an empty array: endArray
        // throws if any element is present.
        if (`in`.peek() === JsonToken.BEGIN_ARRAY) {
            `in`.beginArray()
            `in`.endArray()
            return UploadHttpResponse.Data(
                status,
                ecode,
                message,
                filePath,
                fileName,
                postFix,
                fileType,
                fileSize
            )
        } else {
            // A key that is absent from the object leaves its field null in the result.
            `in`.beginObject()
            while (`in`.hasNext()) {
                val name = `in`.nextName()
                when (name) {
                    null -> continue
                    "status" -> status = `in`.nextString()
                    "ecode" -> ecode = `in`.nextString()
                    "message" -> message = `in`.nextString()
                    "file_path" -> filePath = `in`.nextString()
                    "file_name" -> fileName = `in`.nextString()
                    "file_size" -> fileSize = `in`.nextInt()
                    "file_type" -> fileType = `in`.nextInt()
                    "post_fix" -> postFix = `in`.nextString()
                }
            }
            `in`.endObject()
            return UploadHttpResponse.Data(
                status,
                ecode,
                message,
                filePath,
                fileName,
                postFix,
                fileType,
                fileSize
            )
        }
    }

    override fun write(out: JsonWriter?, value: UploadHttpResponse.Data?) {

    }
}
