/*
 * A callback that receives the number of bytes uploaded or downloaded so far.
 */
package com.branevia.futureclassroom.net.retrofit.upload

interface ProgressListener {
    /**
     *
     * @param progress 已经下载或上传字节数
     */
    fun onProgress(progress: Int)
}
