/*
 * Defines the contract between a console model and a console view for classroom control. The model
 * side lists outbound commands and queries: switch, scene and custom commands, gateway login, raw
 * data with an action code, air conditioning, large-screen occupation, curtains, device states,
 * volumes, video sources, subtitles, recording and screen control. The view side lists the
 * callbacks that report results, such as temperatures, device lists, scenes, volume levels, audio
 * device flags, the selected video line and screen connection status. No model method returns a
 * value.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import android.content.Context

import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesBean
import com.branevia.futureclassroom.mvpmodule.console.bean.LuMiDevice

import org.json.JSONException
import org.json.JSONObject

/**
 * The class has no members of its own. Being abstract, it cannot be instantiated, so it serves
 * only to group the two interfaces.
 */
abstract class ConsoleContract3_5 {
    interface IConsoleModel {
        /**
         * 开关控制
         */
        fun sendProjector(open: String, code: String)
        /**
         * 场景控制
         */
        fun sendScenes(id: String, code: String)
        /**
         * 自定义控制
         */
        fun sendCustomize(vararg arr : String)
        /**
         * 网关登录
         */
        fun login(mac: String)
        /**
         * 向物联网发送数据
         */
        fun sendData(param: JSONObject, actionCode: String)

        /**
         * 空调控制
         * @param id 需要控制的新型空调ID
         * @param func 空调开关
         * @param funcArg 空调控制的温度
         * @param action 返回数据需要的判断的code
         */
        fun sendAir(id: Int, func: String, funcArg: String, keepArg: String, action: String)

        /**
         * 发起大屏占用
         */
        fun becomeScreenManager()

        /**
         * 大屏放弃占用
         * true,允许大屏占用，false 不允许操作
         */
        fun isAllowScreen(isAllow: Boolean)

        /**
         * 获取大屏占用情况
         */
        @Throws(JSONException::class)
        fun getScreenManager()

        /**
         * 点击加载WitLovo设备
         */
        fun getWitLovoDevices()

        /**
         * 窗帘控制
         */
        fun curtainDevice(action: String)

        /**
         * 获取当前温度
         */
        fun getDeviceState()

        /**
         * 获取当前睿米设备状态
         */
        @Throws(JSONException::class)
        fun getRfDeviceState()

        /**
         * 获取当前用户场景列表
         */
        fun getWitScenes()

        /**
         * 获取当前用户的自定义设备列表
         */
        fun getWitDiyDev()

        /**
         * 获取广播IP
         */
        fun getBroadcastIp()

        /**
         * 获取视频线
         */
        fun getVideoSource()

        /**
         * 发送自动调整字幕
         */
        fun sendSpeechTranscription(isOpen :Boolean)

        /**
         * 切换视频线
         */
        fun sendSwitchVideo(show : String)

        /**
         * 发送一体机的音量大小
         * @param volume 百分比
         */
        fun sendOneMachineVolume(volume : Int)

        /**
         * 发送话筒音量大小
         * @param volume 百分比
         */
        fun sendMicrophoneVolume(volume : Int)

        /**
         * 发送桌面话筒音量大小
         * @param volume 百分比
         */
        fun sendDesktopMicVolume(volume : Int)

        /**
         * 发送IP外音音量大小
         * @param volume 百分比
         */
        fun sendIPVolume(volume : Int)

        /**
         * 发送HDMI音量大小
         * @param volume 百分比
         */
        fun sendHDMIVolume(volume : Int)

        /**
         * 发送挂壁话筒音量大小
         * @param volume 百分比
         */
        fun sendHangingWheatVolume(volume : Int)

        /**
         * 发送远端录音音量大小
         * @param volume 百分比
         */
        fun sendRemoteRecordingVolume(volume : Int)

        /**
         * 获取音量信息（包括：一体机，话筒，桌面话筒，外部音量）
         */
        fun getVolumeInfo()

        /**
         * 获取主机操作录制信息
         */
        fun controlRecordingHost(action: String)

        /**
         * 获取控制信息信息（自动字幕、切换视频线）
         */
        fun getControlInfo()

        /**
         * 控制大屏
         */
        fun sendScreenControl(action: String)

        /**
         * 占用大屏后上传用户信息
         */
        @Throws(JSONException::class)
        fun uploadUserScreenMsg(context: Context)
    }

    /**
     * It extends IBaseView. celsius is overloaded, taking either three separate strings or a map
     * of strings. switchVideo reports an Int position, while the model's sendSwitchVideo takes a
     * String. The view has volume setters only for the one-machine, microphone, desktop microphone
     * and remote recording levels. setAudioDevice reports hdmi, ip and microphone as Ints, and
     * videoSourceUpdate reports five sources as strings.
     */
    interface IConsoleView  : IBaseView {
        /**
         * 开关控制消息回调
         */
        fun skin(skin : Int)
        /**
         * 场景操作消息回调
         */
        fun acceptScenes(id : String)
        /**
         * 获取大屏占用情况结果回调
         */
        fun becomScreenManagerSuccess()
        /**
         *获取锁mac对应的设备id
         */
        fun bindScreen(device : String)
        /**
         * 大屏占用失败
         */
        fun isAllowScreen()

        /**
         * 继续操作大屏操作设备
         */
        fun onLineStatus(status: Int, onlineStatus: Int)

        /**
         * 返回当前空调状态
         */
        fun celsius(celsius1: String, celsius2: String, celsius3: String)


        /**
         * 返回当前空调状态
         */
        fun celsius(map: HashMap<String, String>)


        /**
         * 获取绿米设备列表
         */
        fun greenRice(devices: List<LuMiDevice>)

        /**
         * 删除绿米设备
         */
        fun greenRiceDelete(devices: LuMiDevice)

        /**
         * 灯光自动刷新返回
         */
        fun refreshBack()

        /**
         * 初始化场景数据
         */
        fun initScenes(data: MutableList<ConsoleScenesBean>?)

        /**
         * 切换视频线
         */
        fun switchVideo(position : Int)

        /**
         * 获取与校正音频设备：一体机，话筒音量，桌面话筒是否激活
         */
        fun setAudioDevice(hdmi: Int, ip: Int, microphone: Int)

        /**
         * 设置话筒音量大小
         */
        fun setMicrophoneVolume(volume : Int)

        /**
         * 设置桌面话筒音量
         */
        fun setDesktopMicVolume(volume : Int)

        /**
         * 设置远端录音音量
         */
        fun setRemoteRecordingVolume(volume : Int)

        /**
         * 大屏操作回调
         */
        fun connectStatus(status: Int)

        /**
         * 设置一体机音量大小
         */
        fun setOneMachineVolume(volume : Int)

        /**
         * 视频源更新（有视频源接入，无线源）
         */
        fun videoSourceUpdate(pc: String, notebook: String, showcase: String, other: String, ops: String)
    }

}
