/*
 * Turns one incoming broadcast WebSocket text message into a BroadcastWSResponse and hands it to
 * EventBus subscribers according to its action code. When GlobalData reports the 88 server mode,
 * the JSON is read as BroadcastWSResponse88 and copied field by field into the common
 * BroadcastWSResponse shape, so subscribers see one type whatever the server; otherwise it is read
 * directly. Each call then rewrites the shared Config.RequestCode strings for the current mode
 * before matching, so the dispatch and other readers of those strings agree on the protocol names
 * in use. Messages whose action code matches no branch are parsed but not posted.
 */
package com.branevia.futureclassroom.net.websocket.broadcast

import android.util.Log
import com.google.gson.Gson
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse88
import org.greenrobot.eventbus.EventBus

class IpWebSocketResponse {

    companion object {
        /**
         * Parses and dispatches one message and returns nothing; an empty string is dropped before
         * any parsing, and results reach callers only through EventBus posts and the GlobalData
         * fields set along the way.
         */
        fun responseDistribute(message: String) {
            if (message.isEmpty()) {
                return
            }
            var response: BroadcastWSResponse
            if (GlobalData.BroadcastInfo.is88Ip()) {
                val response88 = Gson().fromJson(message, BroadcastWSResponse88::class.java)
                Log.e("tomas response88", response88.toString())
                //88版本为了兼容，把数据大仍进原始数据层
                response88.data?.tTSEngineInfoArray?.let {
                    if (it.isNotEmpty()) {
                        GlobalData.BroadcastInfo.engineName = it[0]?.engineName
                    }
                }

                response = BroadcastWSResponse()
                response.company = response88.company
                // A missing result in the 88 JSON becomes 0 rather than null.
                response.result = response88.result ?: 0
                response.actioncode = response88.actioncode
                response.return_message = response88.returnMessage
                response.sign = response88.sign

                val endPointsArray88: List<BroadcastWSResponse88.Data.EndPointsArray?>? =
                    response88.data?.endPointsArray
                val taskInfoArray88: List<BroadcastWSResponse88.Data.TaskInfoArray?>? =
                    response88.data?.taskInfoArray

                val taskInfoArray = mutableListOf<BroadcastWSResponse.TaskInfoArrayData>()
                val endPointsArray = mutableListOf<BroadcastWSResponse.EndPointsArray>()
                // Each 88 task becomes a TaskInfoArrayData with its name, ID, show info and
                // endpoint list; a task without endpoints still gets an empty list rather than
                // null.
                if (!taskInfoArray88.isNullOrEmpty()) {
                    for (bean88 in taskInfoArray88) {
                        val bean = BroadcastWSResponse.TaskInfoArrayData()
                        bean.taskName = bean88?.taskInfo?.taskName
                        bean.taskID = bean88?.taskInfo?.taskID
                        bean.taskShowInfo = bean88?.taskInfo?.taskShowInfo
                        val endpointIpList = mutableListOf<BroadcastWSResponse.EndpointIpListData>()
                        val taskEndPointInfo = bean88?.taskEndPointInfo?.endPointList
                        if (!taskEndPointInfo.isNullOrEmpty()) {
                            for (point in taskEndPointInfo) {
                                // EndpointIpListData is an inner class, so a fresh outer
                                // BroadcastWSResponse is built only to create it. A missing ID
                                // becomes 0, and the endpoint name is stored as
                                // endPointPrimaryKey.
                                val endpointIp = BroadcastWSResponse().EndpointIpListData()
                                endpointIp.endPointID = point?.endPointID ?: 0
                                endpointIp.endPointPrimaryKey = point?.endPointName
                                endpointIpList.add(endpointIp)
                            }
                        }
                        bean.endpointIpList = endpointIpList
                        taskInfoArray.add(bean)
                    }
                }
                if (!endPointsArray88.isNullOrEmpty()) {
                    for (bean88 in endPointsArray88) {
                        val bean = BroadcastWSResponse().EndPointsArray()

                        // Missing numeric fields fall back to 0, except a missing run status,
                        // which becomes -1 so that it can be told apart from a real status of 0.
                        bean.endpointID = bean88?.endPointInfo?.iD ?: 0
                        bean.brightness = bean88?.endPointInfo?.brightness ?: 0
                        bean.callCode = bean88?.endPointInfo?.callCode ?: 0
                        bean.status = bean88?.endPointInfo?.runStatus ?: -1
                        bean.endpointIP = bean88?.endPointInfo?.iP
                        bean.endpointName = bean88?.endPointInfo?.name

                        bean88?.hardwareFunc?.let {
                            val eq = it.eQ
                            // The first five EQ values are converted to Int and stored in eQ0
                            // through eQ4, in order.
                            if (!eq.isNullOrEmpty()) {
                                bean.eQ0 = eq[0]!!.toInt()
                                bean.eQ1 = eq[1]!!.toInt()
                                bean.eQ2 = eq[2]!!.toInt()
                                bean.eQ3 = eq[3]!!.toInt()
                                bean.eQ4 = eq[4]!!.toInt()
                            }
                        }

                        // The 88 task fields are lists, and only their first element is copied; a
                        // null first element becomes the empty string, so a taskName list of
                        // [null, "B"] gives "".
                        bean88?.taskInfo?.taskID?.let {
                            if (it.isNotEmpty()) {
                                bean.taskID = (it[0] ?: "").toString()
                            }
                        }
                        bean88?.taskInfo?.taskName?.let {
                            if (it.isNotEmpty()) {
                                bean.taskName = (it[0] ?: "").toString()
                            }
                        }
                        bean88?.taskInfo?.taskType?.let {
                            if (it.isNotEmpty()) {
                                bean.taskType = it[0]
                            }
                        }
                        bean88?.taskInfo?.taskTypeDsp?.let {
                            if (it.isNotEmpty()) {
                                bean.taskTypeName = (it[0] ?: "").toString()
                            }
                        }
                        endPointsArray.add(bean)
                    }
                }
                // Both lists are assigned even when the 88 data had none, so subscribers get empty
                // lists instead of null.
                response.data.endPointsArray = endPointsArray
                response.data.taskInfoArray = taskInfoArray


                // The top-level task type, event ID and task ID are copied as they are, and stay
                // null when the 88 message has no data.
                response.data.taskType = response88.data?.taskType
                response.data.eventID = response88.data?.eventID
                response.data.taskID = response88.data?.taskID
            } else {
                response = Gson().fromJson(message, BroadcastWSResponse::class.java)
            }

            Log.e("tomas response", response.toString())
            Log.e("tomas actioncode", response.actioncode.toString())

            // This logs the code set before this call, since the reassignment below happens
            // afterwards.
            Log.e("tomas actioncode new ", Config.RequestCode.BROADCAST_SERVER_TERMINAL)
            //配置不同请求码
            Config.RequestCode.BROADCAST_SERVER_TERMINAL =
                if (GlobalData.BroadcastInfo.is88Ip()) "begin_ms2c_get_server_terminals_status"
                else "ls2c_get_server_terminals_status"
            // Every request code is rewritten on each message from the current is88Ip answer, so a
            // mode change takes effect at the next message. These assignments have to come before
            // the when below, because its branches compare against them.
            Config.RequestCode.BROADCAST_SUBSCRIBE =
                if (GlobalData.BroadcastInfo.is88Ip()) "ms2c_subscribe_remote_task"
                else "ls2c_subscribe_remote_task"
            Config.RequestCode.BROADCAST_PROGRESS =
                if (GlobalData.BroadcastInfo.is88Ip()) "ms2c_push_msg"
                else "remote_task_progress_info"
            Config.RequestCode.GET_TASK_STATUS =
                if (GlobalData.BroadcastInfo.is88Ip()) "begin_ms2c_get_task_status"
                else "ls2c_get_task_status"
            Config.RequestCode.BROADCAST_REQUEST =
                if (GlobalData.BroadcastInfo.is88Ip()) "begin_ms2c_create_server_task"
                else "ls2c_mobile_phone_boradcast"
            Config.RequestCode.BROADCAST_PUSH_MSG =
                if (GlobalData.BroadcastInfo.is88Ip()) "ms2c_push_msg"
                else "ls2c_push_msg"
            // Branches are tried in order and the first match wins. Several branches are the
            // Config values set just above, so one action code can land in different branches by
            // mode: begin_ms2c_create_server_task matches BROADCAST_REQUEST in 88 mode, but
            // otherwise reaches the literal branch further down.
            when (response.actioncode) {
                Config.RequestCode.BROADCAST_PUSH_MSG -> {
                    // Push messages are further split by eventID. The BROADCAST_PROGRESS branch
                    // matches the mode's progress code, such as remote_task_progress_info outside
                    // 88 mode, and posts only the report. Unknown event IDs post nothing.
                    when (response.data!!.eventID) {
                        "terminal_status" -> {
                            EventBus.getDefault().post(response)
                        }
                        Config.RequestCode.BROADCAST_PROGRESS -> {
                            EventBus.getDefault().post(response.data!!.report)
                        }
                        "task_stop" -> {
                            EventBus.getDefault().post(response)
                        }
                        "task_status" -> {
                            EventBus.getDefault().post(response)
                        }
                        "remote_task_status" ->{
                            // Only the remote task array is posted here, so subscribers receive it
                            // by its own type rather than as a response.
                            EventBus.getDefault().post(response.data!!.remoteTaskArray)
                        }
                    }
                }
                Config.RequestCode.BROADCAST_SUBSCRIBE -> {
                    EventBus.getDefault().post(response)
                }
                "ls2c_user_login" -> {
                    // The login token is stored before posting, so subscribers handling the login
                    // response can already read it from GlobalData.
                    GlobalData.BroadcastInfo.broadcastIPToken = response.token
                    EventBus.getDefault().post(response)
                }
                Config.RequestCode.BROADCAST_SERVER_TERMINAL -> {
                    Log.e("tomas 发送广播", "发送广播")
                    EventBus.getDefault().post(response)
                }
                "ls2c_get_execute_remote_task" -> {
                    EventBus.getDefault().post(response)
                }
                Config.RequestCode.GET_TASK_STATUS -> {
                    EventBus.getDefault().post(response)
                }
                "ls2c_remove_terminals_from_task" -> {
                    EventBus.getDefault().post(response)
                }
                Config.RequestCode.BROADCAST_REQUEST -> {
                    EventBus.getDefault().post(response)
                }
                "begin_ms2c_create_server_task" -> {
                    EventBus.getDefault().post(response)
                }
                "ms2c_stop_task" -> {
                    EventBus.getDefault().post(response)
                }
            }
        }
    }
}
