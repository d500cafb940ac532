/*
 * Drives the 3.5 console screen: it fetches the user's classrooms over Retrofit, opens the console
 * WebSocket, sends commands through ConsoleModel3_5, and turns socket events into view calls and
 * DevicesData updates. The order matters: getInfo stores the controller mac, clears cached IoT
 * rows and connects. A ConnectionStatusEvent with status 0 then logs in with that mac and fires
 * every status query, and the replies arrive as typed events handled on the main thread. Shared
 * state links the handlers: scenesSelectId gates class-mode updates, isControlDisable mutes online
 * pushes, and iotDevices collects IoT rows.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import com.branevia.futureclassroom.event.SkinChangeEvent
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
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.bean.Classroom
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesBean
import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao
import com.branevia.futureclassroom.mvpmodule.console.bean.DevicesData
import com.branevia.futureclassroom.mvpmodule.console.bean.FunBeanDao
import com.branevia.futureclassroom.mvpmodule.console.bean.LuMiDevice
import com.branevia.futureclassroom.mvpmodule.console.bean.MobileSocketData
import com.branevia.futureclassroom.mvpmodule.console.bean.OpsBean
import com.branevia.futureclassroom.mvpmodule.console.bean.RecordingHostData
import com.branevia.futureclassroom.mvpmodule.console.bean.ThreeLightPanelData
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.RfDeviceBean
import com.branevia.futureclassroom.net.retrofit.ResultObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.websocket.WebSocketReqParam
import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool
import com.branevia.futureclassroom.utils.OperationPromptHelper
import com.branevia.futureclassroom.utils.StringUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 3.5 及以上服务器的控制台：教室列表、控制台 WebSocket（登录、状态查询、指令）与其上报的分发
 */
class ConsolePresenter3_5(mView: ConsoleContract3_5.IConsoleView?) :
    BasePresenter<ConsoleContract3_5.IConsoleView, ConsoleContract3_5.IConsoleModel>(mView!!, true) {

    /**
     * The constructor dereferences the view with !! for BasePresenter, so a null view fails at
     * construction; this copy stays nullable, and every call goes through ?.
     */
    var mView: ConsoleContract3_5.IConsoleView? = mView

    /**
     * Empty until getInfo; login sends whatever value is stored when the connection succeeds.
     */
    private var mMac = ""

    /**
     * 当前选中的场景，默认上课模式；只有上下课模式时才接收 edudevice_get_state 的 class_mode_status
     */
    var scenesSelectId = "class_begins"

    /** 多用户登录时控制台被禁用 */
    private var isControlDisable = false

    /** 当前教室已上报的物联网设备（三色场景灯、移动插座），按 devEUI */
    private val iotDevices = LinkedHashMap<String, ConsoleDao>()

    init {
        // Every send method delegates to this model through ?., so without a model they do
        // nothing.
        mModel = ConsoleModel3_5()
    }

    /**
     * 获取用户可控制的教室列表
     */
    fun requestClassroomList(observer: ResultObserver<List<Classroom>>) {
        // RxHelper.resultToData unwraps the response before it reaches the caller's observer; the
        // presenter keeps none of it.
        Retrofit.API.getClassroomList()
            .compose(RxHelper.resultToData())
            .subscribe(observer)
    }

    /**
     * 获取广播服务器IP并连接IP广播
     */
    fun getBroadcastIPAndConnect() {
        mModel?.getBroadcastIp()
    }

    /**
     * 连接教室主控设备（连接成功后以 mac 登录）
     */
    fun getInfo(mac: String) {
        // The mac is stored before connecting because login happens later, in the connection
        // callback. Clearing iotDevices keeps rows from a previous classroom out of the lists
        // re-inserted for the new one.
        this.mMac = mac
        iotDevices.clear()
        ConsoleSocketTool.connect()
    }

    private fun getWithoutLoginInfo() {
        // Sent right after login without waiting for WSLoginEvent; each reply comes back through a
        // subscriber below.
        mModel?.getControlInfo()
        mModel?.getDeviceState()
        mModel?.getWitScenes()
        mModel?.getWitLovoDevices()
        mModel?.getWitDiyDev()
        mModel?.getRfDeviceState()
        mModel?.getVideoSource()
        mModel?.getVolumeInfo()
    }

    fun sendScenes(id: String, code: String) {
        // Updated before sending, so updateView's class-mode gate follows the new choice even
        // before the controller reports back.
        scenesSelectId = id
        mModel?.sendScenes(id, code)
    }

    /**
     * 切换视频源：下标与 updateView 中 media_status 的对应一致
     */
    fun sendSwitchVideo(position: Int) {
        // Positions outside 0..4 send nothing. Position 2, for example, sends "showcase", which
        // updateView maps back to 2.
        when (position) {
            0 -> mModel?.sendSwitchVideo("PC")
            1 -> mModel?.sendSwitchVideo("notebook")
            2 -> mModel?.sendSwitchVideo("showcase")
            3 -> mModel?.sendSwitchVideo("other")
            4 -> mModel?.sendSwitchVideo("ops")
        }
    }

    /**
     * 无线设备指令，如 "=12,N1#"
     */
    fun sendDevice(action: String) {
        mModel?.curtainDevice(action)
    }

    fun sendAir(id: Int, func: String, funcArg: String, keepArg: String, action: String) {
        mModel?.sendAir(id, func, funcArg, keepArg, action)
    }

    fun sendCustomize(vararg arr: String) {
        mModel?.sendCustomize(*arr)
    }

    fun sendData(param: JSONObject, actionCode: String) {
        mModel?.sendData(param, actionCode)
    }

    fun sendSpeechTranscription(isOpen: Boolean) {
        mModel?.sendSpeechTranscription(isOpen)
    }

    fun controlRecordingHost(action: String) {
        mModel?.controlRecordingHost(action)
    }

    fun sendHDMIVolume(volume: Int) {
        mModel?.sendHDMIVolume(volume)
    }

    fun sendIPVolume(volume: Int) {
        mModel?.sendIPVolume(volume)
    }

    fun sendMicrophoneVolume(volume: Int) {
        mModel?.sendMicrophoneVolume(volume)
    }

    fun sendOneMachineVolume(volume: Int) {
        mModel?.sendOneMachineVolume(volume)
    }

    fun sendRemoteRecordingVolume(volume: Int) {
        mModel?.sendRemoteRecordingVolume(volume)
    }

    fun sendHangingWheatVolume(volume: Int) {
        mModel?.sendHangingWheatVolume(volume)
    }

    fun sendDesktopMicVolume(volume: Int) {
        mModel?.sendDesktopMicVolume(volume)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ConnectionStatusEvent) {
        // 连接成功：以当前教室主控的 mac 登录，并查询全部状态
        if (bean.mStatus == 0) {
            // Only status 0 triggers login and the queries; the view still receives every status
            // below.
            mModel?.login(mMac)
            getWithoutLoginInfo()
        }
        mView?.connectStatus(bean.mStatus)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWSLoginEvent(bean: WSLoginEvent) {
        if (bean.code == Config.RequestCode.WS_SUCCESS_CODE) {
            // Non-success login codes are ignored.
            mView?.refreshBack()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWSControlStatusEvent(bean: WSControlStatusEvent) {
        // While the controller is disabled (status 2 from control info), online and offline pushes
        // are dropped so they do not overwrite that state. Otherwise the first argument 1 marks it
        // enabled, and the second is 1 for online or 2 for offline.
        if (!isControlDisable) {
            if (bean.actionCode == "push_control_online") {
                mView?.onLineStatus(1, 1)
            } else if (bean.actionCode == "push_control_offline") {
                mView?.onLineStatus(1, 2)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSControlInfoEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE && !StringUtil.isEmpty(event.data)) {
            // 控制台状态：status 1 正常 2 禁用，online_status 1 在线，device_type 主控型号
            val info = JSONObject(event.data)
            // A missing status counts as 1, so only an explicit 2 disables the console.
            val status = info.optInt("status", 1)
            isControlDisable = status == 2
            // optString gives an empty string when device_type is absent; the same value goes to
            // GlobalData and bindScreen.
            GlobalData.setDeviceType(info.optString("device_type"))
            mView?.onLineStatus(status, info.optInt("online_status"))
            mView?.bindScreen(info.optString("device_type"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDeviceStateEvent) {
        if (event.code != Config.RequestCode.WS_SUCCESS_CODE || StringUtil.isEmpty(event.data)) {
            return
        }
        // Volume reports are parsed with toInt, so a non-integer payload throws
        // NumberFormatException.
        when (event.actionCode) {
            "edudevice_get_state" -> updateView(event.data)
            "report_ihub_volume" -> mView?.setOneMachineVolume(event.data.toInt())
            "report_recorder_volume" -> mView?.setRemoteRecordingVolume(event.data.toInt())
            "report_d_mike_volume" -> mView?.setMicrophoneVolume(event.data.toInt())
            "report_desktop_mike_volume" -> mView?.setDesktopMicVolume(event.data.toInt())
            "video_origin_txt" -> {
                // 各视频源的显示名称
                val names = JSONObject(event.data)
                mView?.videoSourceUpdate(
                    names.optString("PC"), names.optString("notebook"), names.optString("showcase"),
                    names.optString("other"), names.optString("ops")
                )
            }
        }
    }

    /**
     * 根据设备状态更新视图：视频源、音频、上下课模式
     */
    private fun updateView(data: String) {
        val jsonObject = JSONObject(data)
        // An unknown media_status leaves the video selection unchanged, while "all_choff" passes
        // -1 for none. getString and getInt throw JSONException when a key is absent, which stops
        // the remaining steps.
        when (jsonObject.getString("media_status")) {
            "PC" -> mView?.switchVideo(0)
            "notebook" -> mView?.switchVideo(1)
            "showcase" -> mView?.switchVideo(2)
            "other" -> mView?.switchVideo(3)
            "ops" -> mView?.switchVideo(4)
            "all_choff" -> mView?.switchVideo(-1)
        }
        mView?.setAudioDevice(
            jsonObject.getInt("HDMI_audio_status"),
            jsonObject.getInt("IP_broadcast_audio_status"),
            jsonObject.getInt("MIC_audio_status")
        )
        // Class mode is applied only while the chosen scene is one of the two class modes, so
        // another chosen scene is not overwritten.
        if (scenesSelectId == "class_begins" || scenesSelectId == "class_over") {
            mView?.acceptScenes(jsonObject.getString("class_mode_status"))
        }
    }

    /**
     * Sticky：本页注册前收到的场景列表也会送达
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSScenesInfoEvent) {
        // A non-success code clears the view's scenes with null; an empty successful list returns
        // early and leaves the current scenes.
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            val scenes: MutableList<ConsoleScenesBean> = Gson().fromJson(
                event.data,
                object : TypeToken<MutableList<ConsoleScenesBean>>() {}.type
            )
            if (scenes.isEmpty()) {
                return
            }
            // Called on the list before initScenes, so the view gets the list after this step.
            WebSocketReqParam.getFontAwesomeIcon(scenes)
            mView?.initScenes(scenes)
        } else {
            mView?.initScenes(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSPushScenesChangeEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            val jsonObject = JSONObject(event.data)
            if (jsonObject.has("id")) {
                // 上下课模式由之后的 edudevice_get_state 的 class_mode_status 决定
                if (jsonObject["id"] == "class_over" || jsonObject["id"] == "class_begins" || jsonObject["id"] == 0) {
                    // id is read untyped, so the check matches the strings "class_over" and
                    // "class_begins" or the integer 0; a string "0" falls to the else branch.
                    scenesSelectId = "class_begins"
                } else {
                    // Any other id goes to the view in string form (5 becomes "5"), and
                    // scenesSelectId is left as it was.
                    mView?.acceptScenes(jsonObject["id"].toString())
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSLovoDevicesEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE && !StringUtil.isEmpty(event.data)) {
            val listData: List<ConsoleDao> =
                Gson().fromJson(event.data, object : TypeToken<List<ConsoleDao>>() {}.type)
            // 类型 5、7、8 的无线设备不显示
            val list = listData.filter { it.type != 5 && it.type != 7 && it.type != 8 }.toMutableList()
            // Every remaining row is tagged as a wireless device before DevicesData inserts the
            // list.
            list.forEach { it.deviceType = DevicesData.DeviceType.WIRELESS_DEVICE }
            DevicesData.insertWirelessDevices(list)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDiyDevEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE && !StringUtil.isEmpty(event.data)) {
            val deviceList: MutableList<ConsoleDao> =
                Gson().fromJson(event.data, object : TypeToken<MutableList<ConsoleDao>>() {}.type)
            deviceList.forEach { it.deviceType = DevicesData.DeviceType.CUSTOMIZE_DEVICE }
            DevicesData.insertCustomizeDevices(deviceList)
            // 自定义设备之后再查询 OPS 状态
            ConsoleSocketTool.requestBody(JSONObject(), "ops_state_report")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(wsEventOps: WSEventOps) {
        // Only replies to the ops_state_report request sent after custom devices are handled.
        if (wsEventOps.code == Config.RequestCode.WS_SUCCESS_CODE && wsEventOps.actionCode == "ops_state_report" && !StringUtil.isEmpty(wsEventOps.data)) {
            DevicesData.updateOPSDevice(Gson().fromJson(wsEventOps.data, OpsBean::class.java))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDeviceCommonEvent) {
        if (event.code != Config.RequestCode.WS_SUCCESS_CODE || StringUtil.isEmpty(event.data)) {
            return
        }
        val gson = Gson()
        when (event.actionCode) {
            "execute_diydev" -> {
                val deviceBean = gson.fromJson(event.data, FunBeanDao::class.java)
                // A null func_arg is passed as an empty string.
                OperationPromptHelper.updateAirConditionerPushState(deviceBean.id, deviceBean.func_arg ?: "")
                DevicesData.updateDeviceFunBeanDao(deviceBean)
            }
            "push_aircondition_info", "push_light_info" -> {
                // 以设备为键的对象，每个值是一个 FunBeanDao
                val deviceJsonObject = gson.fromJson(event.data, JsonObject::class.java)
                // Keys are ignored and each value is parsed on its own; an empty object sends no
                // update.
                val tempList = deviceJsonObject.keySet().map { gson.fromJson(deviceJsonObject[it], FunBeanDao::class.java) }
                if (tempList.isNotEmpty()) {
                    DevicesData.updateDeviceFunBeanDaoList(tempList)
                }
            }
            "rfdevice_get_state" -> {
                val rfList: MutableList<RfDeviceBean> =
                    gson.fromJson(event.data, object : TypeToken<MutableList<RfDeviceBean>>() {}.type)
                if (rfList.isNotEmpty()) {
                    DevicesData.updateDeviceRfDeviceBeanList(rfList)
                }
            }
            "recorder_status" -> {
                DevicesData.updateDeviceRecordingHostData(gson.fromJson(event.data, RecordingHostData::class.java))
            }
            "execute_transto" -> {
                // 语音转写开关结果，显示在语音转写设备行（id 9901）
                val funBean = FunBeanDao()
                funBean.id = 9901
                // Same convention as iotFunBean: "open" maps to func_0, and any other payload to
                // func_1.
                funBean.func = if (event.data == "open") "func_0" else "func_1"
                DevicesData.updateDeviceFunBeanDao(funBean)
            }
            "push_transto_info" -> {
                // A missing online field reads as 0, so support is off unless online is exactly 1.
                GlobalData.isSupportTranslate = JSONObject(event.data).optInt("online") == 1
            }
            "rs485senser_updata" -> rs485Sensor(event.data)
            "lvmi_sensor_data" -> {
                val devices: List<LuMiDevice> =
                    gson.fromJson(event.data, object : TypeToken<List<LuMiDevice>>() {}.type)
                // The cache is updated before the view is told, for both reports and deletions.
                LuMiDevice.updateDevices(devices)
                mView?.greenRice(devices)
            }
            "lvmi_sensor_del" -> {
                val device = gson.fromJson(event.data, LuMiDevice::class.java)
                LuMiDevice.removeDevice(device)
                mView?.greenRiceDelete(device)
            }
            "pushIotDeviceInfo" -> iotDevice(event.data)
        }
    }

    /**
     * 485 传感器：按下标依次为温度、湿度、PM2.5，缺少或为空时为 "0"
     */
    private fun rs485Sensor(data: String) {
        // For example, [{"value":"26"},{"value":""}] gives "26", "0", "0"; elements past the third
        // are ignored.
        val values = arrayOf("0", "0", "0")
        val jsonArray: JsonArray = Gson().fromJson(data, JsonArray::class.java)
        for (i in 0 until minOf(jsonArray.size(), 3)) {
            val value = jsonArray[i].asJsonObject["value"].asString
            values[i] = if (StringUtil.isEmpty(value)) "0" else value
        }
        mView?.celsius(values[0], values[1], values[2])
    }

    /**
     * 物联网设备上报：WS503 三色场景灯、WS525 移动插座，其余为环境传感器
     */
    private fun iotDevice(data: String) {
        val gson = Gson()
        val json = JSONObject(data)
        // Each report replaces the row stored under its devEUI, and the whole list for that device
        // type is re-inserted. DevicesData therefore gets every known panel or socket, not just
        // the one reported.
        when (json.optString("deviceModel")) {
            "WS503" -> {
                val panel = gson.fromJson(data, ThreeLightPanelData::class.java)
                val bean = iotConsoleDao(panel.devEUI, panel.deviceName, DevicesData.DeviceType.THREE_LIGHT_PANEL)
                bean.threeLightPanelData = panel
                // switch_1 == 1 means on and maps to func_0; socket_status works the same way
                // below.
                bean.commonDevice = iotFunBean(bean.id, panel.switch_1 == 1)
                DevicesData.insertThreeLightPanelDevice(iotDevicesOf(DevicesData.DeviceType.THREE_LIGHT_PANEL))
            }
            "WS525" -> {
                val socket = gson.fromJson(data, MobileSocketData::class.java)
                val bean = iotConsoleDao(socket.devEUI, socket.deviceName, DevicesData.DeviceType.MOBILE_SOCKET)
                bean.mobileSocketData = socket
                bean.commonDevice = iotFunBean(bean.id, socket.socket_status == 1)
                DevicesData.insertMobileSocketDevice(iotDevicesOf(DevicesData.DeviceType.MOBILE_SOCKET))
            }
            else -> {
                val map = HashMap<String, String>()
                // Every key is copied as a string, so nested values arrive as their JSON text.
                json.keys().forEach { key -> map[key] = json.optString(key) }
                mView?.celsius(map)
            }
        }
    }

    private fun iotConsoleDao(devEUI: String, name: String, type: DevicesData.DeviceType): ConsoleDao {
        val bean = ConsoleDao()
        // The hash is the same for the same devEUI on every report, so repeat reports keep one id;
        // it may be negative.
        bean.id = devEUI.hashCode()
        bean.name = name
        bean.deviceType = type
        // Stored before the caller fills the payload fields; because the same object is returned,
        // those fields are visible through iotDevicesOf.
        iotDevices[devEUI] = bean
        return bean
    }

    /**
     * Builds a new list on each call, in first-insertion order, since replacing a key in a
     * LinkedHashMap keeps its original position.
     */
    private fun iotDevicesOf(type: DevicesData.DeviceType): MutableList<ConsoleDao> =
        iotDevices.values.filter { it.deviceType == type }.toMutableList()

    private fun iotFunBean(id: Int, isOpen: Boolean): FunBeanDao {
        val funBean = FunBeanDao()
        funBean.id = id
        funBean.func = if (isOpen) "func_0" else "func_1"
        return funBean
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSkinChangeEvent(event: SkinChangeEvent) {
        mView?.skin(event.skin)
    }
}
