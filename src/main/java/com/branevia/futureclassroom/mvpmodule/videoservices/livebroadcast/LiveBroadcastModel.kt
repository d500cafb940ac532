/*
 * Fetches the live broadcast list through Retrofit and reports the result to a CallBack.
 * RxHelper.resultToData unwraps the response before an ErrorToastObserver subscribes, so the
 * callback receives either the plain list or a failure with no payload.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast

import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper

class LiveBroadcastModel: LiveBroadcastContract.ILiveBroadcastModel {

    override fun getLiveBroadcastList(callBack: CallBack<List<LiveBroadcastListBean>>) {
        Retrofit.getAPI()
            .getLiveBroadcastList(0)
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<List<LiveBroadcastListBean>>() {

                override fun onSuccess(result: List<LiveBroadcastListBean>) {
                    callBack.onSuccess(result)
                }

                override fun onError(errorMsg: String) {
                    // Calling super first keeps the base observer's own error handling. Only after
                    // that is the caller told through onFail.
                    super.onError(errorMsg)
                    callBack.onFail()
                }
            })

    }
}
