/*
 * Sends the classroom console's requests and sets up the broadcast connection for version 3.5 of
 * the console screen. Most methods pass a payload and an action code to
 * ConsoleSocketTool.requestBody, and only the action code and payload shape differ between them.
 * getBroadcastIp is the exception: it fetches the broadcast address over HTTP and writes it into
 * the shared BroadcastInfo fields. On versions that support 3.7 it then fetches a token or a
 * password, and IpWebSocketTool.connect runs only after those fields are set.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData.BroadcastInfo
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastPassword
import com.branevia.futureclassroom.mvpmodule.console.bean.BroadcastType
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.websocket.WebSocketReqParam
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool
import org.json.JSONObject

class ConsoleModel3_5 : ConsoleContract3_5.IConsoleModel {

     // 获取广播IP
    override fun getBroadcastIp() {
        // Each nested request starts only from the previous request's onSuccess, so the calls run
        // strictly in sequence, and a failure stops the chain before connect is reached.
        Retrofit.API.getBroadcastIp()
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<Any>() {
                override fun onSuccess(result: Any) {
                    try {
                        // A result that parses as BroadcastType supplies both the IP and the type,
                        // and only the type "88" sets is88Ip. If parsing throws, the whole result
                        // string becomes the IP and is88Ip is cleared, so the later branch treats
                        // it as the password case.
                        val broadcastType = GsonUtils.fromJson(result.toString(), BroadcastType::class.java)
                        BroadcastInfo.connect_server_broadcast_ip = broadcastType.ip
                        BroadcastInfo.is88Ip = broadcastType.type == "88"
                    } catch (e: Exception) {
                        BroadcastInfo.is88Ip = false
                        BroadcastInfo.connect_server_broadcast_ip = result.toString()
                    }
                    // The connected flag is reset before any connect attempt, whichever branch
                    // below is taken.
                    GlobalAppBean.isIpSuccessConnected = false
                    // On versions without 3.7 support, connect runs at once and uses whatever
                    // token or password values BroadcastInfo already holds.
                    if (VersionControl.isSupportVersion_3_7) {
                        if (BroadcastInfo.is88Ip) {
                            Retrofit.API.getBroadcastLoginToken()
                                .compose(RxHelper.resultToData())
                                .subscribe(object : ErrorToastObserver<Any>() {
                                    override fun onSuccess(resultT: Any) {
                                        // A token result that is not a String is dropped silently,
                                        // and no connection is made.
                                        if (resultT is String) {
                                            BroadcastInfo.broadcastIPToken = resultT.toString()
                                            IpWebSocketTool.connect()
                                        }
                                    }
                                })
                        } else {
                            Retrofit.API.getBroadcastPassword()
                                .compose(RxHelper.resultToData())
                                .subscribe(object : ErrorToastObserver<BroadcastPassword>() {
                                    override fun onSuccess(resultPassword: BroadcastPassword) {
                                        // The password is stored before connect is called.
                                        BroadcastInfo.connect_server_broadcast_password = resultPassword.password
                                        IpWebSocketTool.connect()
                                    }
                                })
                        }
                    } else {
                        IpWebSocketTool.connect()
                    }
                }
            })
    }

    // 登录
    override fun login(mac: String) {
        // The MAC address is sent as the payload of the "login" action.
        ConsoleSocketTool.requestBody(mac, "login")
    }

    // 获取初始控制信息
    override fun getControlInfo() {
        ConsoleSocketTool.requestBody("", "push_control_info")
    }

    // 获取设备状态
    override fun getDeviceState() {
        // Unlike the other query methods, this sends the literal "get_state" as its payload rather
        // than an empty string.
        ConsoleSocketTool.requestBody("get_state", "edudevice_get_state")
    }

    // witScene
    override fun getWitScenes() {
        ConsoleSocketTool.requestBody("", "get_witscenes_json")
    }

    // witLovoDevices
    override fun getWitLovoDevices() {
        ConsoleSocketTool.requestBody("", "get_witlovodevices_json")
    }

    // witDiyDev
    override fun getWitDiyDev() {
        ConsoleSocketTool.requestBody("", "get_witdiydevs_json")
    }

    //获取rf设备状态
    override fun getRfDeviceState() {
        ConsoleSocketTool.requestBody(WebSocketReqParam.rfDeviceStateParam, "rfdevice_get_state")
    }

    // 获取视频源
    override fun getVideoSource() { ConsoleSocketTool.requestBody("", "video_origin_txt")
    }

    // 获取音量设置
    override fun getVolumeInfo() {
        // Four separate requests are sent, one for each volume channel, in this fixed order, so
        // four replies can be expected.
        ConsoleSocketTool.requestBody("", "report_ihub_volume")
        ConsoleSocketTool.requestBody("", "report_recorder_volume")
        ConsoleSocketTool.requestBody("", "report_d_mike_volume")
        ConsoleSocketTool.requestBody("", "report_desktop_mike_volume")
    }

    // 发送场景
    override fun sendScenes(id: String, code: String) {
        // Class begin and class over send the id as a raw string. Every other code wraps it in a
        // JSON object, so sendScenes("5", "x") sends {"id":"5"} with action "x".
        if (code == "execute_class_begin" || code == "execute_class_over") {
            ConsoleSocketTool.requestBody(id, code)
        } else {
            val obj = JSONObject().apply { put("id", id) }
            ConsoleSocketTool.requestBody(obj, code)
        }
    }

    // 发送HDMI音量控制
    override fun sendHDMIVolume(volume: Int) {
        // The volume is passed through unchanged, because this layer does no range checking.
        ConsoleSocketTool.requestBody(volume, "execute_HDMI_Audio_Control")
    }

    // 发送IP发声音量控制
    override fun sendIPVolume(volume: Int) {
        ConsoleSocketTool.requestBody(volume, "execute_IP_Broadcast_Audio_Control")
    }

    // 发送麦克风音量控制
    override fun sendMicrophoneVolume(volume: Int) {
        ConsoleSocketTool.requestBody(volume, "execute_MIC_Audio_Control")
    }

    // 发送一体机音量控制
    override fun sendOneMachineVolume(volume: Int) {
        ConsoleSocketTool.requestBody(volume, "execute_ihub_volume")
    }

    // 发送录播音量控制
    override fun sendRemoteRecordingVolume(volume: Int) {
        ConsoleSocketTool.requestBody(volume, "execute_recorder_volume")
    }

    // 发送吊麦音量控制
    override fun sendHangingWheatVolume(volume: Int) {
        ConsoleSocketTool.requestBody(volume, "execute_d_mike_volume")
    }

    // 发送PC发声音量控制
    override fun sendDesktopMicVolume(volume: Int) {
        ConsoleSocketTool.requestBody(volume, "execute_desktop_mike_volume")
    }

    // 切换视频源
    override fun sendSwitchVideo(show: String) {
        ConsoleSocketTool.requestBody(show, "execute_media_change_control")
    }

    // 发送投影仪控制
    override fun sendProjector(open: String, code: String) {
        // The caller chooses the action code as well as the payload, so one method serves several
        // projector commands.
        ConsoleSocketTool.requestBody(open, code)
    }

    // 发送投影幕布控制
    override fun sendScreenControl(action: String) {
        ConsoleSocketTool.requestBody(action, "execute_projection_screen_control")
    }

    // 发送语音转写
    override fun sendSpeechTranscription(isOpen: Boolean) {
        // The Boolean is turned into the string payload "open" or "close".
        ConsoleSocketTool.requestBody(if (isOpen) "open" else "close" , "execute_transto")
    }

    // 申请开启管理权限
    override fun becomeScreenManager() {
        ConsoleSocketTool.requestBody("admin", "admin_control_get")
    }

    // 查询客户端信息
    override fun getScreenManager() {
        // The payload is a fixed object whose "key" never changes.
        val obj = JSONObject().apply { put("key", "xxx") }
        ConsoleSocketTool.requestBody(obj, "admin_control_identity")
    }

    // 上传用户信息
    override fun uploadUserScreenMsg(context: Context) {
        // The device id and device token are read from SPCache at call time, so the payload
        // reflects whatever those keys hold at that moment.
        val obj = JSONObject()
            .apply { put("deviceId", SPCache.getInstance().getString("login_uid")) }
            .apply { put("umengAppKey", "YOUR_UMENG_APP_KEY") }
            .apply { put("umengAppMasterSecret", "YOUR_UMENG_APP_MASTER_SECRET") }
            .apply { put("umengDeviceToken", SPCache.getInstance().getString("deviceToken")) }
        ConsoleSocketTool.requestBody(obj, "report_device_info")
    }

    // 是否同意投屏
    override fun isAllowScreen(isAllow: Boolean) {
        // Both answers use the same action code, and only the payload differs: "allow" or
        // "refuse".
        if (isAllow) {
            ConsoleSocketTool.requestBody("allow", "throw_control_response")
        } else {
            ConsoleSocketTool.requestBody("refuse", "throw_control_response")
        }
    }


    //发送Air灯某个辅助功能控件相关的指令
    override fun sendAir(id: Int, func: String, funcArg: String, keepArg: String, action: String) {
        // The id and the three argument strings go into the payload, while the caller's action is
        // used as the action code.
        val data = WebSocketReqParam.getAirDeviceParam(id, func, funcArg, keepArg)
        ConsoleSocketTool.requestBody(data, action)
    }

    //发送自定义电器设备控件相关的指令
    override fun sendCustomize(vararg arr: String) {
        // The whole array, including its last element, goes to the payload builder, and the last
        // element is also used as the action code. An empty call makes last() throw
        // NoSuchElementException.
        val data = WebSocketReqParam.getProjectorDeviceParam(*arr)
        ConsoleSocketTool.requestBody(data, arr.last())
    }

    //发送自定义指令
    override fun sendData(param: JSONObject, actionCode: String) {
        // The JSON payload and action code are sent as given, with no changes.
        ConsoleSocketTool.requestBody(param, actionCode)
    }

    // 控制窗帘设备
    override fun curtainDevice(action: String) {
        // The action only shapes the payload, while the action code stays "rfdevice_control".
        ConsoleSocketTool.requestBody(WebSocketReqParam.getWifiDeviceParam(action), "rfdevice_control")
    }

    // 控制录播主机
    override fun controlRecordingHost(action: String) {
        // The action string is the whole payload of the "recorder_cmd" request.
        ConsoleSocketTool.requestBody(action, "recorder_cmd")
    }
}
