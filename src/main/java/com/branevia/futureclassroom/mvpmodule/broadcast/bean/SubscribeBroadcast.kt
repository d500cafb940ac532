/*
 * Gson-mapped broadcast message: the outer fields carry an action code, token, result, return
 * message and company, and the nested Data object carries the task and login payload. Data fields
 * map from capitalised JSON keys through @SerializedName, while the outer fields and endPointsList
 * rely on their property names matching the keys exactly.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

class SubscribeBroadcast {

    /**
     * actioncode : *
     * data : {"TaskID":"*","ControlCode":"*","ControlValue":0,"UserName":"*","Password":"*","Platform":"*","HostIP":"*","LoginTime":"*","ForceLogin":true,"endPointsList":[0]}
     * token : *
     * result : 0
     * return_message : *
     * company : *
     */
    var actioncode: String? = null
    /**
     * Stays null when the JSON has no data object, so readers must null-check before using Data.
     */
    var data: Data? = null
    /**
     * Non-null Int defaulting to 0, so a missing result key cannot be told apart from an explicit
     * 0.
     */
    var result = 0
    var token: String? = null
    var return_message: String? = null
    var company: String? = null

    /**
     * Payload object whose keys in the JSON start with a capital letter, unlike the outer message.
     */
    class Data {
        /**
         * TaskID : *  -2  第三方软件发送完指令后，服务器还没回信之前状态
         * ControlCode : *   与ControlValue一一对应的控制状态
         * ControlValue : 0  2 0-IDLE（语音广播空闲-已登录，未分配任务）
         * 3 1-IDLE（麦克风广播空闲-已登录，未分配任务）
         * 10 0-PLAY（语音广播-播放状态）
         * 11 1-PLAY（麦克风广播-播放状态）
         * 30 0-PAUSE（语音广播-暂停播放状态）
         * 31 1-PAUSE（麦克风广播-暂停播放状态）
         * UserName : *
         * Password : *
         * Platform : *
         * HostIP : *
         * LoginTime : *
         * ForceLogin : true
         * endPointsList : [0]
         */
        @SerializedName("TaskID")
        var taskID: String? = null
        @SerializedName("ControlCode")
        var controlCode: String? = null
        @SerializedName("ControlValue")
        var controlValue: Int? = null
        @SerializedName("UserName")
        var userName: String? = null
        @SerializedName("Password")
        var password: String? = null
        @SerializedName("Platform")
        var platform: String? = null
        @SerializedName("HostIP")
        var hostIP: String? = null
        @SerializedName("LoginTime")
        var loginTime: String? = null
        @SerializedName("ForceLogin")
        var forceLogin: Boolean? = null
        var endPointsList: IntArray? = null
    }
}
