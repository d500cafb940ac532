/*
 * Turns each kind of device command into request JSON with WebSocketReqParam and sends it through
 * ConsoleSocketTool.requestBody with an action code. The code comes from the caller in sendAir and
 * sendData, from the last argument in sendCustomize, and is fixed in curtainDevice.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import com.branevia.futureclassroom.net.websocket.WebSocketReqParam
import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool

import org.json.JSONObject

class DeviceModel : DeviceContract.IDeviceModel{
    override fun sendAir(id: Int, func: String, funcArg: String, keepArg: String, action: String) {
        val jsonObject = WebSocketReqParam.getAirDeviceParam(id,func, funcArg, keepArg)
        ConsoleSocketTool.requestBody(jsonObject,action)
    }

    override fun sendCustomize(vararg arr: String) {
        val jsonObject = WebSocketReqParam.getProjectorDeviceParam(*arr)
        // arr.last() throws on an empty call, so at least one argument, the action code, is
        // required.
        ConsoleSocketTool.requestBody(jsonObject,arr.last())
    }
    override fun sendData(param: JSONObject, actionCode: String) {
        ConsoleSocketTool.requestBody(param,actionCode)
    }

    override fun curtainDevice(action: String) {
        val jsonObject = WebSocketReqParam.getWifiDeviceParam(action)
        ConsoleSocketTool.requestBody(jsonObject,"rfdevice_control")
    }
}
