/*
 * Runs a classroom console screen. getInfo opens the websocket. When a connection event reports
 * status 0, it logs in with the stored mac and asks the model for control info, device states,
 * scenes, wireless and custom devices, and RF states. Replies arrive as EventBus events on the
 * main thread; most are filtered on the success code and routed by action code through
 * callBackData, which parses JSON with Gson or org.json and then updates the shared DevicesData
 * store or calls the view. User actions go straight to the model, while scenesSelectId and
 * isControlDisable carry state between the handlers.
 */
package com.branevia.futureclassroom.mvpmodule.console

import android.content.Context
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
import com.branevia.futureclassroom.mvpmodule.console.ConsoleContract.IConsoleModel
import com.branevia.futureclassroom.mvpmodule.console.ConsoleContract.IConsoleView
import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao
import com.branevia.futureclassroom.mvpmodule.console.bean.DevicesData
import com.branevia.futureclassroom.mvpmodule.console.bean.FunBeanDao
import com.branevia.futureclassroom.mvpmodule.console.bean.OpsBean
import com.branevia.futureclassroom.mvpmodule.console.server3_5.ConsoleModel3_5
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.RfDeviceBean
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao
import com.branevia.futureclassroom.net.websocket.WebSocketReqParam
import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool
import com.branevia.futureclassroom.utils.StringUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The view is unwrapped with !! for the base class, so constructing with a null view throws
 * NullPointerException; the handlers below use the nullable copy in mView.
 */
class ConsolePresenter(mView: IConsoleView?) :
    BasePresenter<IConsoleView, IConsoleModel>(mView!!, true) {

    var mView: IConsoleView? = mView

    /**
     * Sent with login on every status-0 connection event, so it stays empty if the connection
     * reports status 0 before getInfo has stored it.
     */
    private var mMac = ""

    /**
     * updateView forwards class_mode_status to the view only while this is class_begins or
     * class_over, so after sendScenes picks another scene, device state reports stop overwriting
     * the shown scene until a scene push resets it.
     */
    var scenesSelectId = "class_begins"//默认的多场景

    init {
        mModel = ConsoleModel()
    }

    /**
     * The mac is stored before connecting, so the login started by the connection handler can use
     * it; the broadcast IP request goes through a new ConsoleModel3_5 instance that is not kept.
     */
    fun getInfo(mac: String) {
        this.mMac = mac
        ConsoleSocketTool.connect()
        ConsoleModel3_5().getBroadcastIp()
    }

    /**
     * Sent together with login on each status-0 connection event, without waiting for the login
     * reply; every answer comes back as one of the websocket events handled below.
     */
    private fun getWithoutLoginInfo() {
        mModel?.getControlInfo()
        mModel?.getDeviceState()
        mModel?.getWitScenes()
        mModel?.getWitLovoDevices()
        mModel?.getWitDiyDev()
        mModel?.getRfDeviceState()
    }

    /**
     * 中心控制的 发送场景
     * @id  场景id
     * @code  场景代码
     */
    fun sendScenes(id: String, code: String) {
        // Set before sending, so that a non-default id stops updateView from replacing the
        // selected scene with the device's class_mode_status.
        scenesSelectId = id
        mModel?.sendScenes(id, code)
    }

    /**
     * 中心模块的  更新设备的开关(进度)
     */
    fun sendDevice(progress: Int, position: Int) {
        mModel?.sendProgress(progress, position)
    }

    /**
     * 投影仪的 on  off
     */
    fun sendProjector(o: String, code: String) {
        mModel?.sendProjector(o, code)
    }

    /**
     * 投影幕布控制  up down stop
     */
    fun sendScreenControl(action: String) {
        mModel?.sendScreenControl(action)
    }

    /**
     * 切换视频源
     */
    fun sendSwitchVideo(position: Int) {
        // Positions match the names updateView decodes from media_status: 0 PC, 1 notebook, 2
        // showcase, 3 other; any other position sends nothing.
        when (position) {
            0 -> mModel?.sendSwitchVideo("PC")

            1 -> mModel?.sendSwitchVideo("notebook")

            2 -> mModel?.sendSwitchVideo("showcase")

            3 -> mModel?.sendSwitchVideo("other")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSControlInfoEvent) {
        // Failed replies are dropped without notifying the view.
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            callBackData(event.actionCode, event.data)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDeviceCommonEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            // Unlike the control-info handler, an empty body is skipped too, so callBackData never
            // parses an empty string from this event.
            if (!StringUtil.isEmpty(event.data)) {
                callBackData(event.actionCode, event.data)
            }
        }
    }


    /**
     * 当场景发生变化时，更新灯光，窗帘，投影仪，幕布的状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSPushScenesChangeEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            // Parsed with org.json, so a body that is not a JSON object throws JSONException on
            // the main thread.
            val jsonObject = JSONObject(event.data)
            if (jsonObject.has("id")) {
                // id is compared both as a string and as the integer 0; for example {"id":0} or
                // {"id":"class_over"} only resets the selection to class_begins without telling
                // the view, while {"id":"lecture"} passes "lecture" to acceptScenes.
                if (jsonObject["id"] == "class_over" || jsonObject["id"] == "class_begins" || jsonObject["id"] == 0) {
                    scenesSelectId = "class_begins"
                } else {
                    mView?.acceptScenes(jsonObject["id"].toString())
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSLovoDevicesEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            if (!StringUtil.isEmpty(event.data)) {
                val gSon = Gson()
                val listData: List<ConsoleDao> =
                    gSon.fromJson(event.data, object : TypeToken<List<ConsoleDao?>?>() {}.type)
                if (listData.isEmpty()) {
                    return
                }
                val temp = ArrayList<ConsoleDao>()

                val iterator = listData.iterator()
                while (iterator.hasNext()) {
                    val value = iterator.next()
                    // Entries of type 5, 7 or 8 are dropped; for types [1, 5, 3, 8] only 1 and 3
                    // are kept.
                    if (value.type != 5 && value.type != 7 && value.type != 8) {
                        temp.add(value)
                    }
                }

                val list = ArrayList<ConsoleDao>()
                val it2 = temp.iterator()
                while (it2.hasNext()) {
                    val value = it2.next()
                    // Each kept entry is tagged as a wireless device before the list goes to the
                    // shared store.
                    value.deviceType = DevicesData.DeviceType.WIRELESS_DEVICE//无线设备
                    list.add(value)
                }
                DevicesData.insertWirelessDevices(list)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDiyDevEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            if (!StringUtil.isEmpty(event.data)) {
                val gSon = Gson()
                // 设备数据列表
                val deviceList: MutableList<ConsoleDao> =
                    gSon.fromJson(event.data, object : TypeToken<List<ConsoleDao?>?>() {}.type)
                // Returning here also skips the ops_state_report request, so OPS state is only
                // requested once at least one custom device has arrived.
                if (deviceList.isEmpty()) {
                    return
                }
                deviceList.forEach {
                    it.deviceType = DevicesData.DeviceType.CUSTOMIZE_DEVICE//自定义的数据
                }
                DevicesData.insertCustomizeDevices(deviceList)
                // An empty JSON body with action ops_state_report; the reply arrives as WSEventOps
                // and is handled in onEvent.
                val jsonObject = JSONObject()
                ConsoleSocketTool.requestBody(jsonObject, "ops_state_report")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(wsEventOps: WSEventOps) {
        if (wsEventOps.code != Config.RequestCode.WS_SUCCESS_CODE) {//错误
            return
        }
        if (wsEventOps.actionCode == "ops_state_report") {
            if (StringUtil.isEmpty(wsEventOps.data)) {//无数据
                return
            }
            // The report is parsed into OpsBean and merged into the shared device store.
            val opsBean = Gson().fromJson(wsEventOps.data, OpsBean::class.java)
            DevicesData.updateOPSDevice(opsBean)
        } else if (wsEventOps.actionCode == "ops_pc_switch") {

        }
    }


    /**
     * 数据分发处理
     */
    @Synchronized
    private fun callBackData(actionCode: String, data: String) {
        // Dispatches on actionCode; unknown codes and the actions with empty branches are ignored.
        // The lock is the presenter itself.
        when (actionCode) {
            "admin_control_get" -> {//获取中控权限
                // Uses !!, so a null view throws here, unlike the other branches.
                mView!!.becomScreenManagerSuccess()
            }

            "execute_projection_screen_control" ->

                if (data == "up") {
                    // up selects 0 and down selects 1; any other value, such as stop, leaves the
                    // current selection.
                    mView?.selectScreenControl(0)
                } else if (data == "down") {
                    mView?.selectScreenControl(1)
                }

            "admin_control_identity" -> {//用户是不是中控管理
            }
            "push_control_info" -> {
                val userInfo: UserIdInfoDao = Gson().fromJson(data, UserIdInfoDao::class.java)
                // Status 2 sets isControlDisable, which mutes later online/offline pushes; any
                // other status clears it again.
                isControlDisable = userInfo.status == 2
                mView?.onLineStatus(userInfo.status, userInfo.online_status)
                mView?.bindScreen(userInfo.device_type)
                // device_type goes both to the view and to GlobalData.
                GlobalData.setDeviceType(userInfo.device_type)
            }

            "execute_diydev" -> {
                val deviceBean: FunBeanDao = Gson().fromJson(data, FunBeanDao::class.java)
                DevicesData.updateDeviceFunBeanDao(deviceBean)
            }

            "rfdevice_get_state" -> {
                val rfList: MutableList<RfDeviceBean> = Gson().fromJson(
                    data,
                    object : TypeToken<List<RfDeviceBean?>?>() {}.type
                )
                // An empty list returns from callBackData without touching the store.
                if (rfList.isEmpty()) {
                    return
                }
                DevicesData.updateDeviceRfDeviceBeanList(rfList)
            }

            "get_witscenes_json" -> {//获取服务器的多场景配置
                val scenes: MutableList<ConsoleScenesBean> = Gson().fromJson(
                    data,
                    object : TypeToken<List<ConsoleScenesBean?>?>() {}.type
                )
                if (scenes.isEmpty()) {
                    return
                }
                // Icons are resolved on the list before the view receives it.
                WebSocketReqParam.getFontAwesomeIcon(scenes)
                mView?.initScenes(scenes)
            }
            "edudevice_get_state" -> {
                updateView(data)
            }
            "push_aircondition_info" -> {
                // Bodies of two characters or fewer, such as "{}", "[]" or an empty string, are
                // skipped before parsing.
                if (data.length > 2) {
                    val gSon = Gson()
                    val deviceJsonObject: JsonObject? =
                        gSon.fromJson(data, JsonObject::class.java)
                    val tempList = ArrayList<FunBeanDao>()
                    // Each value of the object is parsed as a FunBeanDao; the keys themselves are
                    // not used.
                    deviceJsonObject?.keySet()?.forEach {
                        val deviceBean: FunBeanDao =
                            gSon.fromJson(deviceJsonObject[it], FunBeanDao::class.java)
                        tempList.add(deviceBean)
                    }
                    if (tempList.isEmpty()) {
                        return
                    }
                    DevicesData.updateDeviceFunBeanDaoList(tempList)
                }
            }
            "push_light_info" -> {
                // Unlike the air-condition branch, there is no length check, so an empty object
                // still sends an empty list to updateDeviceFunBeanDaoList.
                val gSon = Gson()
                val deviceJsonObject: JsonObject? =
                    gSon.fromJson(data, JsonObject::class.java)
                val tempList = ArrayList<FunBeanDao>()
                if (deviceJsonObject != null) {
                    deviceJsonObject.keySet().forEach {
                        val deviceBean: FunBeanDao =
                            gSon.fromJson(deviceJsonObject[it], FunBeanDao::class.java)
                        tempList.add(deviceBean)
                    }
                    DevicesData.updateDeviceFunBeanDaoList(tempList)
                }
            }


            "rs485senser_updata" -> {
                // Each reading defaults to "0" and is matched by array position: index 0 fills
                // tem, 1 hum and 2 pm, and extra elements are ignored; for example
                // [{"value":"23"},{"value":""}] yields tem "23", hum "0", pm "0".
                var tem = "0"
                var hum = "0"
                var pm = "0"
                val jsonArray: JsonArray? = Gson().fromJson(data, JsonArray::class.java)
                if (jsonArray == null || jsonArray.size() <= 0) {
                    return
                }
                val size = jsonArray.size()
                for (i in 0 until size) {
                    when (i) {
                        0 -> {
                            tem =
                                jsonArray[0].asJsonObject["value"].asString
                            if (StringUtil.isEmpty(tem)) {
                                tem = "0"
                            }
                        }
                        1 -> {
                            hum =
                                jsonArray[1].asJsonObject["value"].asString
                            if (StringUtil.isEmpty(hum)) {
                                hum = "0"
                            }
                        }
                        2 -> {
                            pm =
                                jsonArray[2].asJsonObject["value"].asString
                            if (StringUtil.isEmpty(pm)) {
                                pm = "0"
                            }
                        }
                    }
                }
                mView?.celsius(tem, hum, pm)
            }

            "throw_control_request" -> {//接收管理权限
            }

            "report_device_info" -> {
                // The device-info report starts the model's request to become screen manager.
                mModel!!.becomeScreenManager()
            }

        }
    }

    /**
     * 根据状态更新视图
     */
    private fun updateView(data: String) {
        // getString and getInt throw JSONException when a key is missing, so a partial report
        // stops the update midway, after the earlier view calls have already run.
        val jsonObject = JSONObject(data)
        //投影仪的状态
        mView?.setProjectorStatus(jsonObject.getString("projector_status") != "projector_close")

        //音频设备
        val audioArray = arrayOf(0, 0, 0)
        audioArray[0] = jsonObject.getInt("HDMI_audio_status")
        audioArray[1] = jsonObject.getInt("IP_broadcast_audio_status")
        audioArray[2] = jsonObject.getInt("MIC_audio_status")
        //投影仪的channel
        when (jsonObject.getString("media_status")) {
            "showcase" -> mView?.switchVideo(2)
            "all_choff" -> mView?.switchVideo(-1)
            "PC" -> mView?.switchVideo(0)
            "other" -> mView?.switchVideo(3)
            "notebook" -> mView?.switchVideo(1)
        }
        //幕布
        val screenStatus = jsonObject.getString("projection_screen_status")
        if (screenStatus == "up") {
            mView?.selectScreenControl(0)
        } else if (screenStatus == "down") {
            mView?.selectScreenControl(1)
        }

        // Only while the default scene is selected does the device's class mode replace what the
        // view shows.
        if (scenesSelectId == "class_begins" || scenesSelectId == "class_over") {//是默认的多场景才去接收
            //多场景
            val sceneId = jsonObject.getString("class_mode_status")
            mView?.acceptScenes(sceneId)
        }

        mView?.setAudioDevice(audioArray)
    }

    /**
     * 皮肤切换通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSkinChangeEvent(event: SkinChangeEvent) {
        mView?.skin(event.skin)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDeviceStateEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            callBackData(event.actionCode, event.data)
        }
    }

    /**
     * Being sticky, this also receives the last posted event of this type if it was posted before
     * the presenter registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSScenesInfoEvent) {
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            callBackData(event.actionCode, event.data)
        } else {
            // On failure the view receives null instead of a scene list.
            mView?.initScenes(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ConnectionStatusEvent) {
        // Only status 0 triggers login and the queries; every status, including 0, is then passed
        // to the view.
        if (bean.mStatus == 0) {
            mModel?.login(mMac)
            getWithoutLoginInfo()
        }
        mView?.connectStatus(bean.mStatus)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWSLoginEvent(bean: WSLoginEvent) {
        if (bean.code == Config.RequestCode.WS_SUCCESS_CODE) {
            mView?.refreshBack()
        }
    }

    /**
     * Written only by the push_control_info branch of callBackData.
     */
    private var isControlDisable = false//多用户登录情况

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWSLoginEvent(bean: WSControlStatusEvent) {
        // The first argument is fixed at 1; online pushes pass 1 and offline pushes pass 2 as the
        // second.
        if (!isControlDisable) {
            if (bean.actionCode == "push_control_online") {
                mView?.onLineStatus(1, 1)
            } else if (bean.actionCode == "push_control_offline") {
                mView?.onLineStatus(1, 2)
            }
        }
    }

    fun becomeScreenManager(context: Context) {
        // The context is handed to the model unchanged; mModel!! throws if the model is null.
        mModel!!.uploadUserScreenMsg(context)
    }

    fun isAllowScreen(b: Boolean) {
        // Passes the flag straight to the model.
        mModel!!.isAllowScreen(b)
    }

}
