/*
 * Groups the device screen's model and view interfaces: the model sends device commands, and the
 * view receives skin changes.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import com.branevia.futureclassroom.base.IBaseView

import org.json.JSONObject

abstract class DeviceContract {
    interface IDeviceModel {
        fun sendAir(id: Int, func: String, funcArg: String, keepArg: String, action: String)

        /**
         * DeviceModel uses the last argument as the action code.
         */
        fun sendCustomize(vararg arr: String)

        fun sendData(param: JSONObject, actionCode: String)

        fun curtainDevice(action: String)

    }

    interface IDeviceView : IBaseView {
        fun skin(skin: Int)
    }
}
