/*
 * Declares the MVP contract for the live broadcast list: a view that is told of a loaded list or a
 * failure, and a model that loads the list through a CallBack.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast

import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean

abstract class LiveBroadcastContract {
    interface ILiveBroadcastView : IBaseView {
        fun getLiveBroadcastList(data: ArrayList<LiveBroadcastListBean>)
        fun getLiveBroadcastListFail()
    }

    interface ILiveBroadcastModel {
        fun getLiveBroadcastList(callBack: CallBack<List<LiveBroadcastListBean>>)
    }
}
