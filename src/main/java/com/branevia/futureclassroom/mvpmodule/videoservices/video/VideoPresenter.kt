/*
 * Connects VideoChildFragment to VideoModel. It forwards load and pin requests to the model and
 * returns the results to the view. It also receives the VideoTopEvent posted after a pin succeeds
 * and asks the view to reload. Search filtering runs here on the fragment's list and pushes the
 * result into the adapter.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoTopEvent
import com.branevia.futureclassroom.utils.ToastUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoPresenter(mView: VideoContract.IVideoView?) :
    BasePresenter<VideoContract.IVideoView, VideoContract.IVideoModel>(mView!!, true) {
    var mView: VideoContract.IVideoView? = null

    init {
        this.mView = mView
        mModel = VideoModel()
    }

    fun getVideoList() {
        mModel?.getVideoList(object : CallBack<List<VideoListBean>> {
            override fun onSuccess(t: List<VideoListBean>) {
                // The result is copied into a new ArrayList, the type the view requires, because
                // the fragment keeps that list and may later clear it.
                val data = arrayListOf<VideoListBean>()
                data.addAll(t)
                mView!!.getVideoList(data)
            }

            override fun onFail() {
                mView!!.getVideoListFail()
            }
        })
    }

    /**
     * Handled on the main thread because reFreshTop leads to view updates in the fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VideoTopEvent) {
        mView!!.reFreshTop()
        // The toast is shown only when the event carries a message resource.
        event.msgResourceID?.let { ToastUtil.show(it) }
    }

    fun setVideoTop(resBean: VideoListBean) {
        mModel!!.setVideoTop(resBean)
    }

    /**
     * Keeps items whose video_name contains the keyword as a case-sensitive substring, in their
     * original order; for example, "abc" matches "xabcy" but not "ABC". Only the adapter's data is
     * replaced, and the full list is left unchanged.
     */
    fun searchKey(keyword: String, mVideoList: ArrayList<VideoListBean>?, mVideoAdapter: VideoAdapter?) {
        val data = arrayListOf<VideoListBean>()
        data.clear()
        mVideoList!!.forEach {
            if (it.video_name!!.contains(keyword)) {
                data.add(it)
            }
        }
        mVideoAdapter!!.setData(data)
    }
}
