/*
 * Drives the broadcast playback screen from websocket and network results that arrive as EventBus
 * events. It keeps the tracked task id, whether that task belongs to the current classroom, and
 * whether this classroom may broadcast. A terminal-list message sets the authority flag by
 * matching the classroom IP and, when allowed, asks for task status. Status replies run
 * subscribeBroadcast, which loads terminals over Retrofit and subscribes only to tasks whose
 * endpoints sit in this classroom. Progress, pause/resume and stop messages then update the view
 * and the tracked id, and stop and control requests go out only while an id is tracked.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast

import android.os.CountDownTimer
import android.text.TextUtils

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastTypeEvent
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTimesAndVolumeResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTokenResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTxtName
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.utils.logI
import com.branevia.futureclassroom.utils.SecToTime
import com.branevia.futureclassroom.utils.ToastUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view is kept as mView and also passed to BasePresenter; init installs a
 * BroadcastTaskPlayModel as mModel, which every model call in this class dereferences with !!.
 */
class BroadcastTaskPlayPresenter(var mView: BroadcastTaskPlayContract.IBroadcastTaskPlayView) :
    BasePresenter<BroadcastTaskPlayContract.IBroadcastTaskPlayView, BroadcastTaskPlayContract.IBroadcastTaskPlayModel>(
        mView,
        true
    ) {

    /**
     * An empty string means no task is tracked; terminal_status adopts a new id only while it is
     * empty or equal, and task_stop resets it to empty.
     */
    private var mTaskId: String? = ""

    /**
     * 是否是真正的播放任务
     */
    private var mIsRealTaskId: Boolean = false

    /**
     * 标识是否已请求过任务状态
     */
    private var mIsTaskGet: Boolean = false


    /**
     * 广播权限
     */
    private var mBradcastAuthority = false
    /**
     * Set by BroadcastTypeEvent; the value "1" makes progress reports fetch the text name from the
     * model instead of showing the report's musicName.
     */
    var mBroadcastType: String? = null

    init {
        mModel = BroadcastTaskPlayModel()
        mBradcastAuthority = false
    }

    private var mCountDownTimer: CountDownTimer? = null

    /**
     * Only asks the model to stop; mTaskId stays set until a matching task_stop message clears it
     * and resets the view.
     */
    fun stopTask() {
        if (!TextUtils.isEmpty(mTaskId)) {
            mModel!!.stopBroadcastTask(mTaskId!!)
        }
    }

    /**
     * controlType 控制类型  controlValue 控制值
     */
    fun controlTask(controlType: String, controlValue: Int) {
        // Sends the control over the websocket for the tracked task; with no tracked id the call
        // is dropped without notice.
        if (!TextUtils.isEmpty(mTaskId)) {
            IpWebSocketTool.controlBroadcastTask(mTaskId!!, controlType, controlValue);
        }

    }

    /**
     * Zeroes both time labels and the progress bar; task_stop uses it when the tracked task ends.
     */
    private fun updateStopPlayProgress() {
        this.mView.updatePlayCurrentTime("00:00")
        this.mView.updatePlayTotalTime("00:00")
        this.mView.updatePlayProgress(0)
    }

    /**
     * Overwrites the tracked id; once it is non-empty, terminal_status accepts only messages
     * carrying this same id.
     */
    fun setTaskId(taskID: String) {
        mTaskId = taskID
    }

    /**
     * 检查广播权限，无权限时提示
     */
    fun broadcastAuth(): Boolean {
        // Reads the flag last computed from a terminal-list message; it starts false, so before
        // such a message every check fails and shows the toast naming the current classroom.
        if (!mBradcastAuthority) {
            val toastId =
                FutureCrApplication.app.getString(R.string.toast_bradcast_authority_no, GlobalData.currentClassroomName)
            ToastUtil.show(toastId);
        }
        return mBradcastAuthority;
    }

    /**
     * Both when blocks run for each message: the first switches on the action code, the second on
     * the data's eventID, so one message can be handled in each.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskIdDetail(event: BroadcastWSResponse) {
        val eventId = event.data?.eventID
        val actionCode = event.actioncode
        logI("广播任务", "onTaskIdDetail：actioncode：$actionCode" + "---eventId：" + eventId + "---mIsRealTaskId:" + mIsRealTaskId)
        when (actionCode) {
            "ls2c_user_login" -> {
                // 登录消息在此不做处理
            }
            Config.RequestCode.BROADCAST_SUBSCRIBE -> {
                if (mIsRealTaskId) {
                    // Nothing in this class clears mIsTaskGet, so a subscribe confirmation
                    // requests task status at most once per presenter, and only after
                    // subscribeBroadcast has marked the task real.
                    if (!mIsTaskGet) {
                        mIsTaskGet = true
                        IpWebSocketTool.getTaskStatus()
                    }
                }
            }
            Config.RequestCode.BROADCAST_SERVER_TERMINAL -> {
                // Cleared before the scan so a grant from an earlier terminal list does not
                // survive a list that no longer contains this classroom's IP.
                mBradcastAuthority = false
                val array = event.data?.endPointsArray
                //当前教室IP在终端列表中时才有广播权限
                array?.also {
                    for (item in array) {
                        val ip = GlobalData.currentClassroomIP
                        if (ip == item.endpointIP) {
                            mBradcastAuthority = true
                            break
                        }
                    }
                    logI("广播任务", "当前使用：mBradcastAuthority：$mBradcastAuthority")
                } ?: let {
                    logI("广播任务", "当前无权限使用")
                    mBradcastAuthority = false
                }
                // Runs after the flag is final, so a classroom without authority sees the toast on
                // every terminal-list message.
                if (broadcastAuth()) {
                    IpWebSocketTool.getTaskStatus()
                }
            }

        }
        when (eventId) {
            "terminal_status" -> {
                // Only the first endpoint entry's taskID is checked.
                if (!TextUtils.isEmpty(event.data!!.endPointsArray!![0].taskID)) {
                    if (this.mTaskId == "" || event.data!!.endPointsArray!![0].taskID == this.mTaskId) {
                        //记录任务ID, 仅当前教室加入的任务才订阅并刷新播放界面
                        this.mTaskId = event.data!!.endPointsArray!![0].taskID
                        // mIsRealTaskId is set only in subscribeBroadcast's callback, so until a
                        // terminal check matches this classroom the id is recorded but the view is
                        // left alone.
                        if (mIsRealTaskId) {
                            subscribeBroadcast(event)

                            mModel!!.getBroadcastTimesAndVolume(mTaskId!!)
                            mView.isStartAnim(true)
                            mView.isShowPlayView(true)
                            mView.updateTaskResumeStatus()
                        }
                    }
                }
            }
            "task_status" -> {
                subscribeBroadcast(event)
            }
            // Adopts the report's task id without comparing it to the tracked one, then requests a
            // token and times/volume for it; statuses other than pause and play change nothing on
            // screen.
            Config.RequestCode.BROADCAST_PROGRESS -> {
                val report = event.data!!.report!!
                this.mTaskId = report.taskID
                mModel!!.getBroadcastToken()
                mModel!!.getBroadcastTimesAndVolume(mTaskId!!)
                if ("pause" == event.data!!.report!!.playStatus) {
                    this.mView.isStartAnim(false)
                    this.mView.updateTaskPauseStatus()
                }

                if ("play" == event.data!!.report!!.playStatus) {
                    this.mView.isStartAnim(true)
                    this.mView.updateTaskResumeStatus()
                }
            }
            "task_stop" -> {
                // A stop for another task leaves everything as it is; this return ends the
                // handler, and no step follows this branch.
                if (event.data!!.taskID != this.mTaskId) return
                this.mView.isStartAnim(false)
                this.mView.isShowPlayView(false)
                this.mView.updateTaskPauseStatus()
                updateStopPlayProgress()
                this.mTaskId = ""
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastToken(event: GetBroadcastTokenResult) {
        // Subscribes with the id tracked when the token result arrives, so a task change after the
        // token request uses the newer id.
        IpWebSocketTool.subscribeBroadcast(event.data, this.mTaskId!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastTaskProgress(event: BroadcastWSResponse.Report) {
        // Each report overwrites the tracked id and redraws total, position and name; a pause
        // report also reopens the play view and shows the paused state.
        this.mTaskId = event.taskID
        val total = event.totalTime
        this.mView.updatePlayMaxProgress(total)
        val time = SecToTime.secToTime(total)
        this.mView.updatePlayTotalTime(time)
        val current = event.currentTime
        this.mView.updatePlayProgress(current.toInt())
        // Drops the fractional part, for example 75.6 becomes 75 ms (the server reports times in
        // ms), before formatting.
        val currentTime = SecToTime.secToTime(current.toInt())
        this.mView.updatePlayCurrentTime(currentTime)
        // 类型为"1"时单独请求文本名称
        if ("1" == mBroadcastType) {
            // The name then comes back as a GetBroadcastTxtName event, whose handler puts its data
            // into the name label.
            mModel!!.getBroadcastTxtName(event.taskID!!)
        } else {
            this.mView.updatePlayName(event.musicName.toString())
        }
        if ("pause" == event.playStatus) this.mView.isShowPlayView(true)
        if ("pause" == event.playStatus) this.mView.updateTaskPauseStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastTaskPauseAndResume(event: List<BroadcastWSResponse.RemoteTaskArray>) {
        // Applies only entries whose taskID equals a non-empty tracked id; other tasks, and any
        // list received while no id is tracked, are skipped.
        for (remoteTask in event) {
            if (this.mTaskId != "") {
                if (remoteTask.taskID == this.mTaskId) {
                    if ("pause" == remoteTask.playStatus) {
                        this.mView.isStartAnim(false)
                        this.mView.updateTaskPauseStatus()
                    }
                    if ("play" == remoteTask.playStatus) {
                        this.mView.isStartAnim(true)
                        this.mView.updateTaskResumeStatus()
                    }
                }
            }
        }
    }

    /**
     * EventBus dispatches by the parameter's event type, so these three same-named handlers each
     * receive a different event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastTimesAndVolume(event: GetBroadcastTimesAndVolumeResult) {
        this.mView.updateTaskTimesAndVolume(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastTimesAndVolume(event: GetBroadcastTxtName) {
        this.mView.updatePlayName(event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastTimesAndVolume(event: BroadcastTypeEvent) {
        // Only records the type; it takes effect on the next progress report.
        this.mBroadcastType = event.data
    }

    fun isCurrentTaskId(id: String): Boolean {
        // Exact comparison; while no task is tracked, an empty id also matches.
        return this.mTaskId == id
    }

    /**
     * 重新订阅广播
     */
    fun subscribeBroadcast(event: BroadcastWSResponse) {
        // Nothing is fetched when the message has no data or an empty taskInfoArray; both cases
        // reach the log at the end.
        if (event.data != null) {
            if (!event.data?.taskInfoArray.isNullOrEmpty()) {
                // Only onSuccess is overridden here, so a failed terminal request leaves
                // mIsRealTaskId as it was.
                Retrofit.API
                    .getTerminalArray()
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<List<GetTerminalArray>>() {
                        override fun onSuccess(result: List<GetTerminalArray>) {
                            val taskInfoArray = event.data?.taskInfoArray

                            if (result.isNotEmpty() && taskInfoArray != null && taskInfoArray.isNotEmpty()) {
                                // isRealTask is local to this response; if no endpoint ID equals
                                // any terminal's device ID, mIsRealTaskId keeps the value from an
                                // earlier call.
                                var isRealTask = false
                                taskInfoArray.forEach { taskInfo ->
                                    val endpointIpList = taskInfo.endpointIpList
                                    if (endpointIpList != null && endpointIpList.isNotEmpty()) {
                                        endpointIpList.forEach { endpointIp ->
                                            for (terminal in result) {
                                                // The classroom ID is read for each terminal, so a
                                                // classroom switch during the loop takes effect for
                                                // the remaining pairs.
                                                var classId = GlobalData.currentClassroomID
                                                logI(
                                                    "广播任务",
                                                    "EndPointID：IPdevice_id----" + endpointIp.endPointID + "：" + terminal.iPdevice_id
                                                )
                                                logI(
                                                    "广播任务",
                                                    "---classId：terminal.id----" + classId + ":" + terminal.id
                                                )
                                                // A task is real when one of its endpoint IDs
                                                // matches a terminal's device ID and that terminal's
                                                // ID is the current classroom. A terminal of another
                                                // classroom clears mIsRealTaskId only when no earlier
                                                // terminal in this response matched.
                                                if (endpointIp.endPointID == terminal.iPdevice_id) {
                                                    if (classId == terminal.id) {
                                                        isRealTask = true
                                                        mIsRealTaskId = true
                                                        // Example: one terminal with device A in this
                                                        // classroom and a task with endpoints A and B give
                                                        // one subscribe, for A; each further matching pair
                                                        // sends its own subscribe with the message's token.
                                                        IpWebSocketTool.subscribeBroadcast(
                                                            event.token!!,
                                                            taskInfo.taskID!!
                                                        );
                                                    } else {
                                                        mIsRealTaskId = isRealTask
                                                    }
                                                    logI(
                                                        "广播任务",
                                                        "subscribeBroadcast--EndPointID:" + endpointIp.endPointID + "：terminal.id：${terminal.id}" + "---mIsRealTaskId：$mIsRealTaskId"
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        logI(
                                            "广播任务", "subscribeBroadcast--" + taskInfo.taskShowInfo + "--EndpointIpList：null"
                                        )
                                    }
                                }
                            } else {
                                logI(
                                    "广播任务", "subscribeBroadcast--terminalArray：${result == null}---taskInfoArray:${taskInfoArray == null}"
                                )
                            }
                            logI("广播任务", "subscribeBroadcast----mIsRealTaskId：$mIsRealTaskId")
                        }
                    })
                // Returning here skips the log below, which only reports the case with no task
                // info.
                return
            }
        }
        logI("广播任务", "subscribeBroadcast---TaskInfoArray：null")
    }


}
