/*
 * Declares the two sides of the video-list MVP. The view receives a loaded list, a load failure,
 * or a signal to reload after pinning. The model loads the list through a callback and sends pin
 * requests.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video

import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean

abstract class VideoContract {
    interface IVideoView : IBaseView {
        fun getVideoList(data: ArrayList<VideoListBean>)
        fun getVideoListFail()
        fun reFreshTop()
    }

    interface IVideoModel {
        fun getVideoList(callBack: CallBack<List<VideoListBean>>)
        fun setVideoTop(resBean: VideoListBean)
    }
}
