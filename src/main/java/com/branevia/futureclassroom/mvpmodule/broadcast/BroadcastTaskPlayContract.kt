/*
 * Defines the MVP contract for the broadcast playback screen. The view receives task name, time,
 * progress, play-state, animation and cycles-and-volume updates, and the model holds token, stop,
 * text-name and cycles-and-volume requests keyed by task id.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast

import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTimesAndVolumeResult

abstract class BroadcastTaskPlayContract {
    // 定义View需要实现的方法
    interface IBroadcastTaskPlayView : IBaseView {

        fun updatePlayName(name: String)

        fun updatePlayCurrentTime(time: String)

        fun updatePlayTotalTime(time: String)

        fun updatePlayProgress(progress: Int)

        fun updatePlayMaxProgress(progress: Int)

        fun updateTaskResumeStatus()

        fun updateTaskPauseStatus()

        fun isShowPlayView(isShow: Boolean)

        fun isStartAnim(isStart: Boolean)

        fun updateTaskTimesAndVolume(result: GetBroadcastTimesAndVolumeResult)
    }

    // 定义Model需要实现的方法
    interface IBroadcastTaskPlayModel {

        fun getBroadcastToken()

        fun stopBroadcastTask(taskId: String)

        fun getBroadcastTxtName(taskId: String)

        fun getBroadcastTimesAndVolume(taskId: String)

    }
}
