/*
 * Sends broadcast-task HTTP requests through the shared Retrofit API and hands the outcomes on
 * without returning anything. Each request goes through RxHelper.resultToData and is subscribed
 * with an ErrorToastObserver, so only successful calls reach onSuccess. Token, play count and
 * volume, and txt file name results are posted on the default EventBus, so a registered subscriber
 * elsewhere must receive them. Stopping a task instead forwards a "stop" command over
 * IpWebSocketTool. No state is kept between calls.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast

import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTimesAndVolumeResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTokenResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTxtName
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import org.greenrobot.eventbus.EventBus

/**
 *      Describe: 广播任务播放界面模型类
 **/
class BroadcastTaskPlayModel : BroadcastTaskPlayContract.IBroadcastTaskPlayModel {

    /**
     *      获取Token
     **/
    override fun getBroadcastToken() {
        // The caller gets nothing back; the token arrives later as a GetBroadcastTokenResult
        // event.
        Retrofit.API.getBroadcastLoginToken().compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    override fun onSuccess(result: Any) {
                        // The untyped result is wrapped through toString, so the event carries
                        // only its string form.
                        EventBus.getDefault().post(GetBroadcastTokenResult(result.toString()))
                    }
                })
    }

    /**
     *      停止广播任务
     **/
    override fun stopBroadcastTask(taskId: String) {
        Retrofit.API.stopBroadcastTask(taskId).compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    // The websocket stop command is sent only after the server accepts the stop
                    // request; a failed request sends nothing.
                    override fun onSuccess(result: Any) {
                        // 停止广播任务
                        IpWebSocketTool.controlBroadcastTask(taskId, "stop", -1)
                    }
                })
    }

    /**
     *      获取播放次数和音量
     **/
    override fun getBroadcastTimesAndVolume(taskId: String) {
        Retrofit.API.getBroadcastTimesAndVolume(taskId).compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<GetBroadcastTimesAndVolumeResult>() {
                    override fun onSuccess(result: GetBroadcastTimesAndVolumeResult) {
                        // The parsed result object itself is the event, so subscribers listen for
                        // GetBroadcastTimesAndVolumeResult.
                        EventBus.getDefault().post(result)
                    }
                })
    }

    /**
     *      获取广播任务上传的txt文件名
     **/
    override fun getBroadcastTxtName(taskId: String) {
        Retrofit.API.getBroadcastTxtName(taskId).compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    override fun onSuccess(result: Any) {
                        // As with the token, the file name is the toString of the untyped result.
                        EventBus.getDefault().post(GetBroadcastTxtName(result.toString()))
                    }
                })
    }
}
