/*
 * Loads preview addresses, deletes or pins resources, and downloads files for a photo or PDF view,
 * with every outcome delivered through callbacks rather than return values. getPreviewUrl builds
 * an absolute address from the cached server host and posts it as a GetPreViewUrlEvent on
 * EventBus. setDeleteOrTop calls RetrofitRequest and then refreshes ResourceLiveData. download and
 * downloadPdf wrap the caller's listener, copying progress into the DownloadDao and
 * FileDownloadLiveData before forwarding it. The class keeps no state of its own; shared state
 * lives in ResourceLiveData and FileDownloadLiveData.
 */
package com.branevia.futureclassroom.mvpmodule.resource.openfile.model

import com.google.gson.JsonObject
import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.GetPreViewUrlEvent
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.mvpmodule.resource.ResourceLiveData
import com.branevia.futureclassroom.mvpmodule.resource.fileutransmission.FileDownloadLiveData
import com.branevia.futureclassroom.mvpmodule.resource.openfile.view.IOpenPhotoView
import com.branevia.futureclassroom.net.retrofit.RetrofitRequest
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpUtil
import com.branevia.futureclassroom.net.retrofit.rxjava.Request
import com.branevia.futureclassroom.net.retrofit.rxjava.Result
import org.greenrobot.eventbus.EventBus

class OpenPhotoOrPdfModel {
    fun getPreviewUrl(id: Int) {
        // The request runs asynchronously, so the method returns at once and subscribers learn the
        // address only from the posted event.
        Request.execute(HttpUtil.resource().getResAddress(id), "获取预览地址", false, object : Result<JsonObject>() {
            override fun over(success: Boolean) {

            }

            override fun get(response: JsonObject) {
                // A response without "code", or with any other code, is dropped silently and no
                // event is posted.
                if (response.has("code")) {
                    var code = response.get("code")
                    if (code.asInt == Config.Tag.HTTP_RESULT_SUCCESS) {
                        var data = response.get("data")
                        var result = data.asJsonObject
                        var src = ""
                        // A missing cached server address throws inside the callback, so no preview event
                        // is posted.
                        var url = SPCache.getInstance().getString("connectServerIp") ?: throw NullPointerException()
                        // Strip the port; the scheme is prepended below
                        if (url.contains(":")) {
                            url = url.split(":")[0]
                        }
                        src = when (result.get("file_type").asInt) {
                            3 -> "http://" + url + result.get("src").asString
                            5 -> "http://" + url + result.get("mp3url").asString
                            6 -> "http://" + url + result.get("mp4url").asString
                            else -> ""
                        }
                        // file_type and transform_status are read with asInt, so if either is
                        // missing the callback throws and nothing is posted.
                        EventBus.getDefault().post(GetPreViewUrlEvent(src, result.get("file_type").asInt
                                , result.get("transform_status").asInt))
                    }
                }
            }
        })
    }

    /**
     * isDelete chooses between deleting and pinning. index is passed both to the request and to
     * ResourceLiveData.refresh.
     */
    fun setDeleteOrTop(view: IOpenPhotoView, fileId: Int, index: Int, isDelete: Boolean) {
        if (isDelete) {
            RetrofitRequest.get().deleteResource(fileId.toString(), index, object : CallBack<HttpResponse> {
                override fun onSuccess(t: HttpResponse) {
                    ResourceLiveData.refresh(index, true, false)
                    // After a successful delete, the activity is closed because the resource it
                    // shows is gone.
                    view.activity().finish()
                }

                override fun onFail(code: Int, msg: String) {
                    view.toast(msg)

                }
            })
        } else {
            // This flag is set before the request starts, so it stays true even when the call
            // fails.
            ResourceLiveData.isOpenRefresh = true
            RetrofitRequest.get().setVideoOrResourceTop(fileId, 1, index, object : CallBack<HttpResponse> {
                override fun onSuccess(t: HttpResponse) {
                    ResourceLiveData.refresh(index, true, false)
                }

                override fun onFail(code: Int, msg: String) {
                    view.toast(msg)
                }
            })
        }
    }

    fun download(fileId: String, path: String, downloadDao: DownloadDao?, listener: DownloadListener) {
        // Each callback is forwarded unchanged; only onProgress does extra work first.
        RetrofitRequest.get().download(fileId, 1, path, downloadDao, object : DownloadListener {
            override fun onStartDownload() {
                listener.onStartDownload()
            }

            override fun onProgress(progress: Int) {
                // With a null dao, progress still reaches the caller but no LiveData update is
                // made.
                if (downloadDao != null) {
                    downloadDao.progress = progress
                    // Every progress tick sets downloadState to 1; finishing or failing leaves the
                    // dao's state unchanged here.
                    downloadDao.downloadState = 1
                    FileDownloadLiveData.updateDownloadDao(downloadDao)
                }
                listener.onProgress(progress)
            }

            override fun onFinishDownload(outFile: String) {
                listener.onFinishDownload(outFile)
            }

            override fun onFail(errorInfo: String?) {
                listener.onFail(errorInfo)
            }
        })
    }


    /**
     * Wraps the caller's listener the same way as download, but goes through the downloadPdf
     * request.
     */
    fun downloadPdf(fileId: String, path: String, downloadDao: DownloadDao?, listener: DownloadListener) {
        RetrofitRequest.get().downloadPdf(fileId, 1, path, downloadDao, object : DownloadListener {
            override fun onStartDownload() {
                listener.onStartDownload()
            }

            override fun onProgress(progress: Int) {
                downloadDao?.progress = progress
                downloadDao?.downloadState = 1
                // Unlike download, a null dao throws on the first progress tick, before the
                // caller's onProgress runs.
                FileDownloadLiveData.updateDownloadDao(downloadDao ?: throw NullPointerException())
                listener.onProgress(progress)
            }

            override fun onFinishDownload(outFile: String) {
                listener.onFinishDownload(outFile)
            }

            override fun onFail(errorInfo: String?) {
                listener.onFail(errorInfo)
            }
        })
    }
}
