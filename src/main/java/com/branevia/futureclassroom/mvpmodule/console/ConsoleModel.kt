/*
 * Sends each console command over the console socket by handing a payload and a command string to
 * ConsoleSocketTool.requestBody. Payloads are plain strings, ints or small JSON objects, chosen to
 * suit each command. No method returns a value or keeps state here, so each call is one outgoing
 * message and any reply must be handled elsewhere.
 */
package com.branevia.futureclassroom.mvpmodule.console

import android.content.Context
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.net.websocket.WebSocketReqParam
import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool
import org.json.JSONObject

class ConsoleModel : ConsoleContract.IConsoleModel {
    override fun login(mac: String) {
        // The MAC address itself is the whole payload of the login command.
        ConsoleSocketTool.requestBody(mac, "login")
    }

    override fun getControlInfo() {
        ConsoleSocketTool.requestBody("", "push_control_info")
    }

    override fun getDeviceState() {
        // This command always carries the fixed payload "get_state" rather than an empty string.
        ConsoleSocketTool.requestBody("get_state", "edudevice_get_state")
    }

    override fun getWitScenes() {
        ConsoleSocketTool.requestBody("", "get_witscenes_json")
    }

    override fun getWitLovoDevices() {
        ConsoleSocketTool.requestBody("", "get_witlovodevices_json")
    }

    override fun getWitDiyDev() {
        ConsoleSocketTool.requestBody("", "get_witdiydevs_json")
    }

    override fun getRfDeviceState() {
        ConsoleSocketTool.requestBody(WebSocketReqParam.rfDeviceStateParam, "rfdevice_get_state")
    }

    override fun sendScenes(id: String, code: String) {
        // Class begin and class over take the raw id as payload, while every other scene code
        // wraps it, so sendScenes("5", "execute_scene") sends {"id":"5"}.
        if (code == "execute_class_begin" || code == "execute_class_over") {
            ConsoleSocketTool.requestBody(id, code)
        } else {
            val jsonObject = JSONObject()
            jsonObject.put("id", id)
            ConsoleSocketTool.requestBody(jsonObject, code)
        }
    }

    override fun sendProgress(progress: Int, position: Int) {
        // Position picks the audio channel: 0 is HDMI, 1 is IP broadcast and 2 is the microphone.
        // Any other position sends nothing, and progress goes through unchanged.
        when (position) {
            0 -> {
                ConsoleSocketTool.requestBody(progress, "execute_HDMI_Audio_Control")
            }

            1 -> {
                ConsoleSocketTool.requestBody(progress, "execute_IP_Broadcast_Audio_Control")
            }

            2 -> {
                ConsoleSocketTool.requestBody(progress, "execute_MIC_Audio_Control")
            }
        }
    }

    override fun sendSwitchVideo(show: String) {
        ConsoleSocketTool.requestBody(show, "execute_media_change_control")
    }

    override fun sendProjector(open: String, code: String) {
        // The caller supplies the command name, so one method can serve several projector
        // commands.
        ConsoleSocketTool.requestBody(open, code)
    }

    override fun sendScreenControl(action: String) {
        ConsoleSocketTool.requestBody(action, "execute_projection_screen_control")
    }

    override fun becomeScreenManager() {
        ConsoleSocketTool.requestBody("admin", "admin_control_get")
    }

    override fun getScreenManager() {
        val jsonObject = JSONObject()
        jsonObject.put("key", "xxx")
        ConsoleSocketTool.requestBody(jsonObject, "admin_control_identity")
    }

    override fun uploadUserScreenMsg(context: Context) {
        val jsonObject = JSONObject()
        // The device id and token are read from SPCache at call time, so they reflect whatever was
        // stored last.
        jsonObject.put("deviceId", SPCache.getInstance().getString("login_uid"))
        jsonObject.put("umengAppKey", "YOUR_UMENG_APP_KEY")
        jsonObject.put("umengAppMasterSecret", "YOUR_UMENG_MASTER_SECRET")
        jsonObject.put("umengDeviceToken", SPCache.getInstance().getString("deviceToken"))
        ConsoleSocketTool.requestBody(jsonObject, "report_device_info")
    }

    override fun isAllowScreen(isAllow: Boolean) {
        // The boolean maps to "allow" or "refuse" under the same response command.
        if (isAllow) {
            ConsoleSocketTool.requestBody("allow", "throw_control_response")
        } else {
            ConsoleSocketTool.requestBody("refuse", "throw_control_response")
        }
    }
}
