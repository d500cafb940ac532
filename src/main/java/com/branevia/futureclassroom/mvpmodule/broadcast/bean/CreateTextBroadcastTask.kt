/*
 * Gson-mapped model of a JSON message for creating a text broadcast task. The outer class carries
 * the action code, company, token and result status. Data holds the initiator, task ID, type and
 * user. Its nested TaskProp holds the playback settings: target endpoints, mute, play and LED
 * flags, priority, repeat, TTS engine and speed, audio type, name, text and volume.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor;
 * Gson uses it, so keys missing from the JSON keep these defaults rather than becoming null.
 */
data class CreateTextBroadcastTask(
    @SerializedName("actioncode")
    var actioncode: String = "",
    @SerializedName("company")
    var company: String = "",
    @SerializedName("data")
    var `data`: Data = Data(),
    @SerializedName("result")
    var result: Int = 0,
    @SerializedName("return_message")
    var returnMessage: String = "",
    @SerializedName("token")
    var token: String = ""
) {
    data class Data(
        @SerializedName("InitiatorPlatformInfo")
        var initiatorPlatformInfo: String = "Android",
        @SerializedName("TaskID")
        var taskID: String = "",
        @SerializedName("TaskProp")
        var taskProp: TaskProp = TaskProp(),
        @SerializedName("TaskType")
        var taskType: Int = 0,
        @SerializedName("UserID")
        var userID: Int = 2
    ) {
        /**
         * endPointList defaults to an empty list and serializes as an empty array, while flag-like
         * fields such as isMuteTerminals and isPlay are plain Ints defaulting to 1.
         */
        data class TaskProp(
            @SerializedName("EndPointList")
            var endPointList: List<Int> = emptyList(),
            @SerializedName("IsMuteTerminals")
            var isMuteTerminals: Int = 1,
            @SerializedName("IsPlay")
            var isPlay: Int = 1,
            @SerializedName("LEDDisplayCfg")
            var lEDDisplayCfg: Int = 1,
            @SerializedName("Priority")
            var priority: Int = 100,
            @SerializedName("RepeatTime")
            var repeatTime: Int = 0,
            @SerializedName("TTSEngineName")
            var tTSEngineName: String = "",
            @SerializedName("TTSSpeed")
            var tTSSpeed: Int = 0,
            @SerializedName("TaskAudioType")
            var taskAudioType: Int = 4,
            @SerializedName("TaskName")
            var taskName: String = "",
            @SerializedName("TextContent")
            var textContent: String = "",
            @SerializedName("Volume")
            var volume: Int = 0
        )
    }
}
