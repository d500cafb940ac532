/*
 * Groups the two halves of the console's MVP contract. The view side is what the presenter calls
 * to show scenes, device and screen-control state, temperatures and connection status. The model
 * side issues the requests and commands behind that state. The outer abstract class holds no state
 * and only serves as a namespace.
 */
package com.branevia.futureclassroom.mvpmodule.console

import android.content.Context

import com.branevia.futureclassroom.base.IBaseView

import org.json.JSONException

/**
 * MVP 业务协议类
 */
 abstract class ConsoleContract {

    interface IConsoleView : IBaseView {

        fun initScenes(data: List<ConsoleScenesBean>?)

        fun checkDeviceView(position: Int)

        fun switchVideo(position: Int)

        fun selectScreenControl(position: Int)

        fun acceptScenes(id: String)

        fun becomScreenManagerSuccess()

        fun isAllowScreen()

        fun refreshBack()

        fun skin(skin: Int)

        fun celsius(celsius1: String, celsius2: String, celsius3: String)


        fun onLineStatus(status: Int, onlineStatus: Int)

        fun setProjectorStatus(bool: Boolean)

        fun connectStatus(status: Int)

        fun setAudioDevice(arr: Array<Int>)

        fun bindScreen(device: String)


    }

    interface IConsoleModel {

        fun getDeviceState()

        fun getWitScenes()

        fun getWitLovoDevices()

        fun getWitDiyDev()

        fun sendScenes(id: String, code: String)

        fun sendSwitchVideo(show: String)

        fun sendScreenControl(action: String)

        fun uploadUserScreenMsg(context: Context)

        /**
         * Declares JSONException, so Java callers must catch it, while Kotlin callers are not
         * forced to; getRfDeviceState does the same.
         */
        @Throws(JSONException::class)
        fun getScreenManager()

        fun becomeScreenManager()

        fun isAllowScreen(isAllow: Boolean)

        fun getControlInfo()

        fun login(mac: String)

        fun sendProjector(open: String, code: String)

        fun sendProgress(progress: Int, position: Int)

        @Throws(JSONException::class)
        fun getRfDeviceState()

    }
}
