/*
 * Fetches a resource's playable address and publishes it on the default EventBus as a
 * GetPreViewUrlEvent instead of returning it. The constructor first loads the saved server IP and
 * reinitialises Retrofit with it, so that later getPreviewUrl calls go to that server.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice

import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.GetPreViewUrlEvent
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean.ResAddressResult
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper

import org.greenrobot.eventbus.EventBus

class ResourceMediaPlayerModel : ResourceMediaPlayerContract.IResourceModel {
    init {
        GlobalData.CURRENT_LOGIN_SERVER_IP = SPCache.getInstance().getString("connectServerIp")
        // If no IP was stored and the global is null, this !! throws and construction fails.
        Retrofit.setUrlAndInit(GlobalData.CURRENT_LOGIN_SERVER_IP!!)
    }

    override fun getPreviewUrl(id: Int) {
        Retrofit.getAPI().getResAddress(id).compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<ResAddressResult>() {
                override fun onSuccess(result: ResAddressResult) {
                    // Results of other types still post an event, with an empty url, so
                    // subscribers receive file_type and transform_status either way. Only
                    // onSuccess is overridden here, so a failed request posts nothing from this
                    // class.
                    var url = ""
                    //音频资源才有url
                    if (result.file_type == 5) {
                        // A plain http URL: the server IP directly followed by mp3url, with no
                        // separator added between them.
                        url = "http://" + GlobalData.CURRENT_LOGIN_SERVER_IP + result.mp3url
                    }
                    EventBus.getDefault()
                        .post(
                            GetPreViewUrlEvent(
                                url,
                                result.file_type, result.transform_status
                            )
                        )
                }
            })
    }
}
