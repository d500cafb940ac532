package com.branevia.futureclassroom.net.retrofit.download

/**
 * 下载过程回调
 */
interface DownloadListener {
    /** 开始下载 */
    fun onStartDownload()

    /** 下载进度（0-100） */
    fun onProgress(progress: Int)

    /** 下载完成，outFile 为保存的文件路径 */
    fun onFinishDownload(outFile: String)

    /** 下载失败 */
    fun onFail(errorInfo: String?)
}
