/*
 * Starts file downloads from the server the user logged into. Each call rebuilds the download
 * Retrofit from GlobalData.CURRENT_LOGIN_SERVER_IP, creates the DownloadApi request and passes the
 * resulting Observable to RetrofitDownload together with the file path, the record and the
 * listener.
 */
package com.branevia.futureclassroom.net.retrofit.download

import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.net.retrofit.Client

import retrofit2.Retrofit

object DownloadUtil {
    private var normalRetrofit: Retrofit? = null
    private var url: String = ""

    private fun init() {
        //初始化参数
        url = "http://" + GlobalData.CURRENT_LOGIN_SERVER_IP
    }

    private fun download(): DownloadApi {
        init()
        val retrofit = Client.newRetrofitForDownload(url)
        normalRetrofit = retrofit
        return retrofit.create(DownloadApi::class.java)
    }

    fun download(id: String, type: Int, filePath: String?, downloadDao: DownloadDao?, listener: DownloadListener?
                 , isSaveToPhoto: Boolean = false) {

        val mRetrofitDownload = RetrofitDownload.instance
        // If RetrofitDownload.instance is null, no request is built or sent and the listener is
        // never called.
        if (mRetrofitDownload != null) {
                mRetrofitDownload.download(download().download(id, type), filePath,downloadDao,listener, isSaveToPhoto)
        }
    }

    fun downloadPdf(id: String, filePath: String?, downloadDao: DownloadDao?, listener: DownloadListener?) {

        val mRetrofitDownload = RetrofitDownload.instance
        if (mRetrofitDownload != null) {
            mRetrofitDownload.download(download().downloadPdf(id), filePath,downloadDao,listener)
        }
    }
}
