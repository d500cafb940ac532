/*
 * Declares what the broadcast presenter can ask of its view: replace the shown tasks, drop one
 * stopped task by id, and show the classroom's terminals. The model interface has no methods and
 * only fills BasePresenter's model type.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.server3_5

import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse

/**
 * 3.5 及以上服务器的广播控制中心：当前教室终端上正在执行的任务
 */
abstract class BroadcastTaskPlayContract3_5 {

    interface IBroadcastTaskPlayView : IBaseView {

        /**
         * 当前教室终端参与的任务
         */
        fun showTasks(tasks: ArrayList<BroadcastWSResponse.TaskInfoArrayData>)

        /**
         * 任务已停止
         */
        fun removeTask(taskID: String)

        /**
         * 当前教室的广播终端及状态
         */
        fun showTerminals(terminals: List<BroadcastWSResponse.EndPointsArray>)
    }

    /**
     * 任务数据都经广播WebSocket收发（IpWebSocketTool），模型没有自己的方法
     */
    interface IBroadcastTaskPlayModel
}
