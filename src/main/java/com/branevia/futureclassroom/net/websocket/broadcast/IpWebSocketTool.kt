/*
 * Builds JSON command messages for a broadcast server and sends them over one shared WebSocket
 * service held in the companion object. Each method fills a request bean with the fixed company
 * field, a result of 0, a return message, a token and a per-command data block, then picks an
 * action code. It serializes the bean with Gson and hands the string to the service's send. Eight
 * of the methods choose between a "c2ms"-style code and a "c2ls" code by
 * GlobalData.BroadcastInfo.is88Ip(), and connect uses the same test to choose the port. connect is
 * the only place that assigns the service URL before it starts the connection and heartbeat, and
 * closeConnect stops both.
 */
package com.branevia.futureclassroom.net.websocket.broadcast

import android.util.Log
import com.google.gson.Gson
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastRequest
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateAudioBroadcastTask
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateMusicBroadcastTask
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateTextBroadcastTask
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateTextBroadcastTaskBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateVoiceAnnouncementTaskBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.RemoveTerminalsFromTaskRequest
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.StopTerminalsFromTaskRequest
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.SubscribeBroadcast
import java.util.UUID

/**
 * The constructor is private and the class holds no state of its own, so callers use the companion
 * functions directly, as in IpWebSocketTool.connect().
 */
class IpWebSocketTool private constructor(
) {
    companion object {
        /**
         * Created on first use and then reused by every function here, so the URL set in connect
         * and all later send calls go through the same instance.
         */
        private val broadcastWebSocketService by lazy { BroadcastWebSocketService() }
        /**
         * Sends the login command; unlike most commands here it always uses the "c2ls_user_login"
         * code regardless of is88Ip(), and it reads the password from GlobalData at call time.
         */
        fun loginBroadcast() {
            val token = ""
            val loginTime = ""
            val request = SubscribeBroadcast()
            request.company = "BL"
            request.actioncode = "c2ls_user_login"
            request.result = 0
            request.return_message = ""
            request.token = token
            val data = SubscribeBroadcast.Data()
            data.userName = "admin"
            // toString() is applied to the stored password, so whatever value GlobalData holds at
            // this moment is what goes into the JSON.
            data.password = GlobalData.BroadcastInfo.connect_server_broadcast_password.toString()
            data.loginTime = loginTime
            data.platform = "Android"
            data.hostIP = ""
            data.forceLogin = false
            request.data = data
            broadcastWebSocketService.send(Gson().toJson(request))
        }

        /**
         * Takes the token as a parameter instead of reading
         * GlobalData.BroadcastInfo.broadcastIPToken, so the caller decides which token the
         * subscription carries; only taskID is set in the data block.
         */
        fun subscribeBroadcast(token: String, taskID: String) {
            val request = SubscribeBroadcast()
            request.company = "BL"
            request.actioncode =
                if (GlobalData.BroadcastInfo.is88Ip()) "c2ms_subscribe_remote_task" else "c2ls_subscribe_remote_task"
            request.result = 0
            request.return_message = ""
            request.token = token
            val data = SubscribeBroadcast.Data()
            data.taskID = taskID
            request.data = data
            broadcastWebSocketService.send(Gson().toJson(request))
        }

        /**
         * Asks the server for its executing remote tasks with a freshly constructed, unfilled data
         * object and the token read from GlobalData at call time.
         */
        fun getExecuteRemoteTask() {
            val request = SubscribeBroadcast()
            request.company = "BL"
            request.actioncode =
                if (GlobalData.BroadcastInfo.is88Ip())
                    "c2ms_get_execute_remote_task"
                else
                    "c2ls_get_execute_remote_task"
            request.result = 0
            request.return_message = ""
            request.token = GlobalData.BroadcastInfo.broadcastIPToken
            request.data = SubscribeBroadcast.Data()
            broadcastWebSocketService.send(Gson().toJson(request))
        }

        /**
         * Requests terminal status; the two action codes differ in shape, with the is88Ip() branch
         * using a "begin_" prefix and the other not, so a change to one branch does not carry over
         * to the other.
         */
        fun getServerTerminal() {
            Log.e("dev", "请求终端设备")
            val request = SubscribeBroadcast()
            request.company = "BL"
            request.actioncode =
                if (GlobalData.BroadcastInfo.is88Ip())
                    "begin_c2ms_get_server_terminals_status"
                else
                    "c2ls_get_server_terminals_status"
            request.result = 0
            request.return_message = ""
            request.token = GlobalData.BroadcastInfo.broadcastIPToken
            request.data = SubscribeBroadcast.Data()
            broadcastWebSocketService.send(Gson().toJson(request))
        }

        /**
         * Same request pattern as getServerTerminal but for task status, again with an unfilled
         * data object and the stored token.
         */
        fun getTaskStatus() {
            val request = SubscribeBroadcast()
            request.company = "BL"
            request.actioncode =
                if (GlobalData.BroadcastInfo.is88Ip())
                    "begin_c2ms_get_task_status"
                else
                    "c2ls_get_task_status"
            request.result = 0
            request.return_message = ""
            request.token = GlobalData.BroadcastInfo.broadcastIPToken
            request.data = SubscribeBroadcast.Data()
            broadcastWebSocketService.send(Gson().toJson(request))
        }

        //停止广播任务
        fun stopBroadcastTask(taskId: String) {
            // Stops a task by ID; it sends the same action codes as stopTask but through the
            // generic SubscribeBroadcast bean rather than StopTerminalsFromTaskRequest, so the
            // serialized JSON shape depends on which function the caller uses.
            val request = SubscribeBroadcast()
            request.company = "BL"
            request.actioncode = if (GlobalData.BroadcastInfo.is88Ip())
                "c2ms_stop_task"
            else
                "c2ls_stop_task"
            request.result = 0
            request.return_message = ""
            request.token = GlobalData.BroadcastInfo.broadcastIPToken
            val data = SubscribeBroadcast.Data()
            data.taskID = taskId
            request.data = data
            broadcastWebSocketService.send(Gson().toJson(request))
        }

        //删除终端
        fun removeTerminalsFromTask(taskId: String, endPoint: Int) {
            // Removes exactly one terminal per call: the Int endpoint is turned into text for
            // endPointsList, so endPoint 12 becomes "12"; removing several terminals means several
            // calls.
            val removeTerminalsFromTaskRequest = RemoveTerminalsFromTaskRequest()
            removeTerminalsFromTaskRequest.company = "BL"
            removeTerminalsFromTaskRequest.actioncode = if (GlobalData.BroadcastInfo.is88Ip())
                "run_c2ms_remove_terminals_from_task"
            else
                "c2ls_remove_terminals_from_task"
            removeTerminalsFromTaskRequest.result = 0
            removeTerminalsFromTaskRequest.return_message = ""
            removeTerminalsFromTaskRequest.token = GlobalData.BroadcastInfo.broadcastIPToken
            val data = RemoveTerminalsFromTaskRequest.Data()
            data.taskID = taskId
            data.endPointsList = endPoint.toString()
            removeTerminalsFromTaskRequest.data = data
            broadcastWebSocketService.send(Gson().toJson(removeTerminalsFromTaskRequest))
        }

        /**
         * Logs the task ID, then builds a StopTerminalsFromTaskRequest whose data block carries
         * only taskID, with the same action-code choice as stopBroadcastTask.
         */
        fun stopTask(taskId: String) {
            Log.e("dev taskID", taskId.toString())
            val stopTerminalsFromTaskRequest = StopTerminalsFromTaskRequest()
            stopTerminalsFromTaskRequest.company = "BL"
            stopTerminalsFromTaskRequest.actioncode = if (GlobalData.BroadcastInfo.is88Ip())
                "c2ms_stop_task"
            else
                "c2ls_stop_task"
            stopTerminalsFromTaskRequest.result = 0
            stopTerminalsFromTaskRequest.return_message = ""
            stopTerminalsFromTaskRequest.token = GlobalData.BroadcastInfo.broadcastIPToken
            val data = StopTerminalsFromTaskRequest.Data()
            data.taskID = taskId
            stopTerminalsFromTaskRequest.data = data
            broadcastWebSocketService.send(Gson().toJson(stopTerminalsFromTaskRequest))
        }

        //控制广播任务
        fun controlBroadcastTask(taskId: String, controlType: String, controlValue: Int) {
            // controlType and controlValue go through unchanged as controlCode and controlValue;
            // the two action codes are not symmetric ("c2ms_control_task" versus
            // "c2ls_control_remote_task"), so each branch has to be edited on its own.
            val controlRemoteTask = SubscribeBroadcast()
            controlRemoteTask.company = "BL"
            controlRemoteTask.actioncode = if (GlobalData.BroadcastInfo.is88Ip())
                "c2ms_control_task"
            else
                "c2ls_control_remote_task"
            controlRemoteTask.result = 0
            controlRemoteTask.return_message = ""
            controlRemoteTask.token = GlobalData.BroadcastInfo.broadcastIPToken
            val data = SubscribeBroadcast.Data()
            data.taskID = taskId
            data.controlCode = controlType
            data.controlValue = controlValue
            controlRemoteTask.data = data
            broadcastWebSocketService.send(Gson().toJson(controlRemoteTask))
        }


        //请求广播
        fun requestBroadcast(taskId: String, taskName: String, hashKey: String, endpointID: String) {
            // Always uses the c2ls action code with no is88Ip() branch; priority is fixed at 0 and
            // volume at 50, and endpointID goes into endPointsList as given, so its format is up
            // to the caller.
            val broadcastRequest = BroadcastRequest()
            broadcastRequest.company = "BL"
            broadcastRequest.actioncode = "c2ls_mobile_app_boradcast"
            broadcastRequest.result = 0
            broadcastRequest.return_message = ""
            broadcastRequest.token = GlobalData.BroadcastInfo.broadcastIPToken
            val data = BroadcastRequest.Data()
            data.taskID = taskId
            data.taskName = taskName
            data.hashKey = hashKey
            data.endPointsList = endpointID
            data.taskPriority = 0
            data.volume = 50
            broadcastRequest.data = data
            broadcastWebSocketService.send(Gson().toJson(broadcastRequest))
        }

        /**
         * Name : 创建音频广播命令
         */
        fun createAudioBroadcastTask(
            taskName: String,
            taskId: String,
            hashKey: String,
            endpointID: String
        ) {
            // Uses the caller's taskId rather than generating one, so the same ID can be passed to
            // stopTask or controlBroadcastTask.
            val createAudioBroadcastTask = CreateAudioBroadcastTask()
            createAudioBroadcastTask.company = "BL"
            createAudioBroadcastTask.actioncode = "begin_c2ms_create_server_task"
            createAudioBroadcastTask.result = 0
            createAudioBroadcastTask.returnMessage = ""
            createAudioBroadcastTask.token = GlobalData.BroadcastInfo.broadcastIPToken.toString()
            val data = CreateAudioBroadcastTask.Data()
            data.taskID = taskId
            data.userID = 2
            //音频广播
            data.taskType = Config.Tag.TASK_TYPE_BROADCAST
            // let is used here only to fill the taskProp object that Data already holds; the
            // block's result is discarded.
            data.taskProp.let {
                it.collectID = 0
                it.hashKey = hashKey
                it.taskAudioType = 2
                it.taskName = taskName
                it.volume = 50
                // endpointID must parse as a decimal Int, since toInt() throws
                // NumberFormatException otherwise and the message is never sent; "7" becomes the
                // one-element list [7].
                it.endPointList = listOf(endpointID.toInt())
                it.collectType = 0
                it.priority = 100
                //taskShowInitiator 为下达任务的发起者
                it.taskShowInitiator = GlobalData.UserInfo.USER_NAME
            }
            createAudioBroadcastTask.data = data
            broadcastWebSocketService.send(Gson().toJson(createAudioBroadcastTask))
        }

        /**
         * Name : 创建歌曲广播命令
         */
        fun createMusicBroadcastTask(body: CreateVoiceAnnouncementTaskBody) {
            // A new random UUID becomes the task ID on every call, so two calls with the same body
            // create two distinct tasks, and the ID is not returned to the caller.
            val createMusicBroadcastTask = CreateMusicBroadcastTask()
            createMusicBroadcastTask.company = "BL"
            createMusicBroadcastTask.actioncode = "begin_c2ms_create_server_task"
            createMusicBroadcastTask.result = 0
            createMusicBroadcastTask.returnMessage = ""
            createMusicBroadcastTask.token = GlobalData.BroadcastInfo.broadcastIPToken.toString()
            val data = CreateMusicBroadcastTask.Data()
            data.taskID = UUID.randomUUID().toString()
            //歌曲广播
            data.taskType = Config.Tag.TASK_TYPE_MUSIC
            data.taskProp.let {
                it.taskName = body.task_name
                it.playMode = body.play_mode
                it.musicIDs = body.id.toList()
                it.priority = 100
                it.volume = body.volume
                it.endPointList = body.terminal_id.toList()
            }
            createMusicBroadcastTask.data = data
            broadcastWebSocketService.send(Gson().toJson(createMusicBroadcastTask))
        }

        /**
         * Name : 创建文本广播命令
         */
        fun createTextBroadcastTask(body: CreateTextBroadcastTaskBody) {
            // Like the music task this generates its own UUID; volume and terminal_id are
            // required, because the !! operators throw NullPointerException on a null value before
            // anything is sent, while engine name, speed and repeat count fall back to defaults.
            val createTextBroadcastTask = CreateTextBroadcastTask()
            createTextBroadcastTask.company = "BL"
            createTextBroadcastTask.actioncode = "begin_c2ms_create_server_task"
            createTextBroadcastTask.result = 0
            createTextBroadcastTask.returnMessage = ""
            createTextBroadcastTask.token = GlobalData.BroadcastInfo.broadcastIPToken.toString()
            val data = CreateTextBroadcastTask.Data()
            data.taskID = UUID.randomUUID().toString()
            //文本广播
            data.taskType = Config.Tag.TASK_TYPE_TTS
            data.taskProp.let {
                it.volume = body.volume!!
                it.endPointList = body.terminal_id?.toList()!!
                it.taskName = body.task_name.toString()
                // When GlobalData holds no engine name, the literal fallback is sent instead.
                it.tTSEngineName = GlobalData.BroadcastInfo.engineName ?: "xiaofeng"
                it.isPlay = 1
                it.isMuteTerminals = 1
                it.lEDDisplayCfg = 1
                it.textContent = body.txtContent.toString()
                // Example: a body with speed null and repeatTime 3 yields tTSSpeed 5 and
                // repeatTime 3; with both null it yields 5 and 0.
                it.tTSSpeed = body.speed ?: 5
                it.repeatTime = body.repeatTime ?: 0
            }
            createTextBroadcastTask.data = data
            broadcastWebSocketService.send(Gson().toJson(createTextBroadcastTask))
        }

        //获取TTS引擎信息
        fun getTTSEngineInfo() {
            // Always uses the c2ms code with no is88Ip() check, and sends an unfilled data object
            // with the stored token.
            val request = SubscribeBroadcast()
            request.company = "BL"
            request.actioncode = "c2ms_get_tts_engine_info"
            request.result = 0
            request.return_message = ""
            request.token = GlobalData.BroadcastInfo.broadcastIPToken
            request.data = SubscribeBroadcast.Data()
            broadcastWebSocketService.send(Gson().toJson(request))
        }

        fun connect() {
            val ip = GlobalData.BroadcastInfo.connect_server_broadcast_ip
            if (ip.isNullOrEmpty()) {
                Log.e("广播", "连接IP为空")
                return
            }
            val port = if (GlobalData.BroadcastInfo.is88Ip()) 8800 else 51330;
            // The URL is assigned before connectAndStartHeartbeat so the connection attempt uses
            // the freshly chosen host and port.
            broadcastWebSocketService.url =
                "ws://" + GlobalData.BroadcastInfo.connect_server_broadcast_ip + ":" + port + "/"
            Log.e("dev 88广播", broadcastWebSocketService.url)
            broadcastWebSocketService.connectAndStartHeartbeat()
        }

        /**
         * Delegates to the shared service; a later connect reuses that same instance with a newly
         * computed URL.
         */
        fun closeConnect() {
            broadcastWebSocketService.disconnectAndCloseHeartbeat()
        }
    }


}
