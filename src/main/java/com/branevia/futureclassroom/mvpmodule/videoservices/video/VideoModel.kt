/*
 * Performs the video-list and pin network calls through the Retrofit API, using
 * RxHelper.resultToData to unwrap each response. List results go back through the supplied
 * CallBack. A pin result is published as a VideoTopEvent on EventBus, which the presenter picks
 * up.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video

import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoTopEvent
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.R
import org.greenrobot.eventbus.EventBus

class VideoModel : VideoContract.IVideoModel {
    override fun getVideoList(callBack: CallBack<List<VideoListBean>>) {
        Retrofit.getAPI().getVideoList().compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<List<VideoListBean>>() {
                override fun onSuccess(result: List<VideoListBean>) {
                    callBack.onSuccess(result)
                }

                // The base observer's own error handling runs before the callback, and onFail then
                // lets the fragment stop its refresh spinner.
                override fun onError(errorMsg: String) {
                    super.onError(errorMsg)
                    callBack.onFail()
                }
            })
    }

    override fun setVideoTop(resBean: VideoListBean) {
        Retrofit.getAPI().videoOrResourceTop(resBean.id, 0)
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<Any>() {
                // Only success posts an event, so a failed pin request triggers no list reload.
                override fun onSuccess(result: Any) {
                    // isPersonalTop is read from the bean as it was before the request. For
                    // example, true means the video was already pinned, so the success message
                    // reports the pin as cancelled.
                    EventBus.getDefault().post(
                        VideoTopEvent(
                            if (resBean.isPersonalTop) R.string.open_cancel_top_success else R.string.open_top_success
                        )
                    )
                }
            })
    }
}
