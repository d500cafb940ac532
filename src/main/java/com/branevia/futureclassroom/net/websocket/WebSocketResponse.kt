/*
 * Routes each incoming websocket text message to an EventBus event chosen by its actioncode. The
 * single entry point parses the JSON once and pulls out the return code, the data payload as text
 * and the action code. It then posts one event type per group of codes, and subscribers elsewhere
 * decide what to do with it. Most device pushes share WSDeviceCommonEvent, which also carries the
 * untouched message, while a few codes are dropped.
 */
package com.branevia.futureclassroom.net.websocket

import com.branevia.futureclassroom.event.WSAudioDevicesEvent
import com.branevia.futureclassroom.event.WSControlInfoEvent
import com.branevia.futureclassroom.event.WSControlStatusEvent
import com.branevia.futureclassroom.event.WSDeviceCommonEvent
import com.branevia.futureclassroom.event.WSDeviceStateEvent
import com.branevia.futureclassroom.event.WSDiyDevEvent
import com.branevia.futureclassroom.event.WSEventOps
import com.branevia.futureclassroom.event.WSLoginEvent
import com.branevia.futureclassroom.event.WSLovoDevicesEvent
import com.branevia.futureclassroom.event.WSPushScenesChangeEvent
import com.branevia.futureclassroom.event.WSScenesInfoEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Holds no state; the dispatcher lives in the companion object, so callers use
 * WebSocketResponse.responseDistribute without an instance.
 */
class WebSocketResponse {

    companion object {


        /**
         * EventBus.post is called on the caller's thread. A malformed message throws JSONException
         * or NumberFormatException out to the caller, and nothing is posted.
         */
        fun responseDistribute(message: String) {

            // An empty frame is ignored without parsing or posting.
            if (message.isNotEmpty()) {
                //分发websocket
                val jsonObject = JSONObject(message)
                // All three keys are read before dispatch, so even a message whose handler ignores
                // them, such as push_control_online, must carry return and data or get() throws.
                // The return value may be a number or a numeric string: 0 and "0" both give 0.
                val returnCode = Integer.parseInt(jsonObject["return"].toString())
                // data is passed on as text: an object or array becomes its JSON form and a plain
                // string stays as is, so subscribers parse it again.
                val json = jsonObject["data"].toString()
                val actionCode = jsonObject["actioncode"].toString()
                // Codes with no branch, and the three listed as not handled, fall through without
                // posting anything. get_witscenes_json is the only code posted sticky, so a
                // subscriber that registers later still receives the latest such event.
                when (actionCode) {
                    //扬声器
                    "execute_MIC_Audio_Control",
                    "execute_HDMI_Audio_Control",
                    "execute_IP_Broadcast_Audio_Control" -> EventBus.getDefault().post(
                        WSAudioDevicesEvent(
                            returnCode,
                            actionCode,
                            json
                        )
                    )
                    //其他设备返回状态
                    "report_ihub_volume", "report_desktop_mike_volume", "video_origin_txt",
                    "report_recorder_volume", "report_d_mike_volume", "edudevice_get_state", "execute_projection_screen_control" -> EventBus.getDefault().post(
                        WSDeviceStateEvent(returnCode, actionCode, json)
                    )
                    "get_witscenes_json" -> EventBus.getDefault().postSticky(
                        WSScenesInfoEvent(
                            returnCode,
                            actionCode,
                            json
                        )
                    )
                    "login" -> EventBus.getDefault().post(WSLoginEvent(returnCode, json))
                    "push_change_scene" -> EventBus.getDefault().post(
                        WSPushScenesChangeEvent(
                            returnCode,
                            actionCode,
                            json
                        )
                    )
                    "push_control_info" -> EventBus.getDefault().post(
                        WSControlInfoEvent(
                            returnCode,
                            actionCode,
                            json
                        )
                    )
                    "get_witlovodevices_json" -> EventBus.getDefault().post(
                        WSLovoDevicesEvent(
                            returnCode,
                            json
                        )
                    )

                    "get_witdiydevs_json" -> EventBus.getDefault().post(WSDiyDevEvent(returnCode, json))

                    "push_control_online", "push_control_offline" -> EventBus.getDefault().post(
                        WSControlStatusEvent(actionCode)
                    )
                    "ops_state_report", "ops_pc_switch" -> EventBus.getDefault().post(
                        WSEventOps(
                            returnCode,
                            actionCode,
                            json
                        )
                    )

                    //云桌面
                    "push_curtain_info", "execute_transto", "push_transto_info" -> EventBus.getDefault().post(
                        WSDeviceCommonEvent(returnCode, actionCode, json, message)

                    )
                    //软交换
                    "desktopmike_connect_status", "execute_diydev", "throw_control_request" -> EventBus.getDefault().post(
                        WSDeviceCommonEvent(returnCode, actionCode, json, message)
                    )
                    //中控电源状态

                    "push_wheat_info", "push_desktopmike_info", "push_aircondition_info", "push_charging_info", "rfdevice_get_state",
                    "pushIotDeviceInfo", "push_ihub_info", "push_light_info", "push_whiteboard_info", "push_projector_info" -> EventBus.getDefault().post(
                        WSDeviceCommonEvent(returnCode, actionCode, json, message)
                    )

                    //录播
                    "recorder_status", "recorder_cmd" -> {
                        // Recorder replies take the same WSDeviceCommonEvent path as the other
                        // device groups, carrying the raw message alongside the parsed fields.
                        EventBus.getDefault().post(WSDeviceCommonEvent(returnCode, actionCode, json, message))
                    }
                    //传感器
                    "lvmi_sensor_data", "lvmi_sensor_del","rs485senser_updata" -> EventBus.getDefault().post(
                        WSDeviceCommonEvent(returnCode, actionCode, json, message)
                    )

                    //不处理的指令
                    "report_device_info", "admin_control_get", "admin_control_identity" -> {

                    }

                    else -> {
                    }


                }
            }
        }
    }
}
