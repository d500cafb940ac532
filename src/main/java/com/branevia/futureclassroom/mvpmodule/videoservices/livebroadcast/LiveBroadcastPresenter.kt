/*
 * Presenter that asks the model for the live broadcast list, reorders it so that entries carrying
 * a personaltop_id come first, and hands the result to the view. A LiveTopEvent received on the
 * main thread repeats the same request, so the view gets a freshly ordered list.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.event.WSDeviceStateEvent
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveTopEvent
import com.branevia.futureclassroom.utils.StringUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view is forced non-null here, so passing null throws before the presenter exists.
 */
class LiveBroadcastPresenter(view: LiveBroadcastContract.ILiveBroadcastView?):
    BasePresenter<LiveBroadcastContract.ILiveBroadcastView, LiveBroadcastContract.ILiveBroadcastModel>(view!!,true) {

    var mView:LiveBroadcastContract.ILiveBroadcastView? = view

    init {
        // The model must be set before getLiveBroadcastList runs. While mModel is null, the
        // mModel?. call does nothing.
        mModel = LiveBroadcastModel()
    }

    fun getLiveBroadcastList(){

        mModel?.getLiveBroadcastList(object : CallBack<List<LiveBroadcastListBean>>{

            override fun onSuccess(t: List<LiveBroadcastListBean>) {
                val topList: MutableList<LiveBroadcastListBean> = ArrayList()
                topList.clear()
                val indexList : ArrayList<LiveBroadcastListBean> = ArrayList()
                indexList.clear()
                // This is a stable partition. Entries with a non-empty personaltop_id go to
                // indexList and the rest go to topList, each keeping its input order. For [A
                // pinned, B, C pinned] the view receives [A, C, B].
                for (liveBroadcastListBean in t){
                    if (!StringUtil.isEmpty(liveBroadcastListBean.personaltop_id)){
                       indexList.add(liveBroadcastListBean)
                    }else{
                        topList.add(liveBroadcastListBean)
                    }
                }
                indexList.addAll(topList)
                mView!!.getLiveBroadcastList(indexList)
            }

            override fun onFail() {
                mView!!.getLiveBroadcastListFail()
            }
        })
    }


    /**
     * 设备状态监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDeviceStateEvent) {

    }

    /**
     * 置顶成功 最新视频
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LiveTopEvent) {
        getLiveBroadcastList()
    }



}
