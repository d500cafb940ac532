/*
 * Callback interface that receives download progress as an integer value.
 */
package com.branevia.futureclassroom.net.retrofit

/**
 * 下载监听
 */
interface ProgressListener {
     fun onProgress(progress: Int)
}
