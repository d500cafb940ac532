/*
 * Keeps the broadcast control screen in step with the server. It sends requests through
 * IpWebSocketTool and handles the replies, which arrive as BroadcastWSResponse events on the main
 * thread. Terminal replies go through roomTerminals and their ids are saved; task replies are
 * saved whole. Both then pass through showRoomTasks, so the shown tasks always reflect the latest
 * of the two answers. Stop and remove replies, and server pushes about tasks, start a new refresh.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.server3_5

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BroadcastTaskPlayPresenter3_5(view: BroadcastTaskPlayContract3_5.IBroadcastTaskPlayView) :
    BasePresenter<BroadcastTaskPlayContract3_5.IBroadcastTaskPlayView, BroadcastTaskPlayContract3_5.IBroadcastTaskPlayModel>(
        view,
        true
    ) {

    /**
     * 当前教室的广播终端id，随终端状态更新
     */
    private var roomTerminalIds: List<Int> = emptyList()

    /**
     * 服务器上全部正在执行的任务
     */
    private var allTasks: List<BroadcastWSResponse.TaskInfoArrayData> = emptyList()

    init {
        mModel = BroadcastTaskPlayModel3_5()
    }

    /**
     * 重新获取终端状态和任务
     */
    fun refresh() {
        IpWebSocketTool.getServerTerminal()
        IpWebSocketTool.getTaskStatus()
    }

    fun stopTask(task: BroadcastWSResponse.TaskInfoArrayData) {
        // A task with no id is ignored and nothing is sent.
        task.taskID?.let { IpWebSocketTool.stopTask(it) }
    }

    /**
     * 把终端移出它正在执行的任务
     */
    fun removeTerminal(terminal: BroadcastWSResponse.EndPointsArray) {
        val taskID = terminal.taskID
        if (!taskID.isNullOrEmpty()) {
            IpWebSocketTool.removeTerminalsFromTask(taskID, terminal.endpointID)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskIdDetail(event: BroadcastWSResponse) {
        // Action codes are checked first and every matching branch returns, so the eventID switch
        // below runs only for events with other action codes.
        when (event.actioncode) {
            Config.RequestCode.BROADCAST_SERVER_TERMINAL -> {
                val terminals = roomTerminals(event.data?.endPointsArray)
                roomTerminalIds = terminals.map { it.endpointID }
                getView()?.showTerminals(terminals)
                showRoomTasks()
                return
            }
            Config.RequestCode.GET_TASK_STATUS -> {
                allTasks = event.data?.taskInfoArray ?: emptyList()
                showRoomTasks()
                return
            }
            Config.RequestCode.TASK_STOP, Config.RequestCode.LS2C_REMOVE_TERMINALS_FROM_TASK -> {
                refresh()
                return
            }
        }
        when (event.data?.eventID) {
            Config.RequestCode.BROADCAST_TASK_STOP -> {
                // The stopped task leaves the view at once, and refresh then reloads terminals and
                // tasks from the server.
                event.data?.taskID?.let { getView()?.removeTask(it) }
                refresh()
            }
            Config.RequestCode.BROADCAST_TASK_DETAIL, Config.RequestCode.REMOTE_PUSH_TASK_STATUS -> refresh()
        }
    }

    /**
     * 只显示有当前教室终端参与的任务
     */
    private fun showRoomTasks() {
        val tasks = ArrayList<BroadcastWSResponse.TaskInfoArrayData>()
        for (task in allTasks) {
            // A task is kept when any of its endpoints is in roomTerminalIds. With room ids [3,
            // 7], a task on endpoints [7, 9] is shown and one on [9] is not. Until the first
            // terminal reply arrives, the id list is empty and no task is shown.
            if (task.endpointIpList?.any { roomTerminalIds.contains(it.endPointID) } == true) {
                tasks.add(task)
            }
        }
        getView()?.showTasks(tasks)
    }
}
