/*
 * Sends one chunk's bytes as an OkHttp request body in 8 KB pieces, and after each piece reports
 * the bytes written so far to the observer, which turns them into percentages.
 */
package com.branevia.futureclassroom.net.retrofit.upload

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * 一个分片的请求体：写出 bytes（为 null 时为空），每写出一段就把进度报给 observer
 */
class UploadFileRequestBody(
    private val bytes: ByteArray?,
    contentType: String,
    private val observer: FileUploadObserver<*>?
) : RequestBody() {

    /**
     * An unparsable content type gives null, and then the body carries no content type.
     */
    private val mediaType = contentType.toMediaTypeOrNull()

    override fun contentType(): MediaType? = mediaType

    override fun contentLength(): Long = bytes?.size?.toLong() ?: 0L

    override fun writeTo(sink: BufferedSink) {
        // A null array writes nothing, which matches contentLength 0.
        val data = bytes ?: return
        val total = data.size.toLong()
        var written = 0
        while (written < data.size) {
            // Example: 20000 bytes go out as 8192, 8192 and 3616, reporting 8192, 16384 and 20000.
            val count = minOf(SEGMENT, data.size - written)
            sink.write(data, written, count)
            written += count
            observer?.onProgressChange(written.toLong(), total)
        }
    }

    companion object {
        private const val SEGMENT = 8 * 1024
    }
}
