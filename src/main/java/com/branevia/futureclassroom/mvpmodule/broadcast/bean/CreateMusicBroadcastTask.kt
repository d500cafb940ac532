/*
 * Gson maps this model of a music broadcast task message to and from JSON: an outer envelope with
 * action code, company, token and result wraps a Data block, whose TaskProp holds the playback
 * settings. Each @SerializedName fixes the JSON key, so renaming a property keeps the wire format.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so an instance can be built with no arguments and filled in field
 * by field.
 */
data class CreateMusicBroadcastTask(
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
    /**
     * Unless overwritten, the platform info goes out as "Android" and UserID as 2.
     */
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
         * Both lists start empty, and IsAutoPlay, Priority and TaskAudioType start at 1, 100 and
         * 1.
         */
        data class TaskProp(
            @SerializedName("EndPointList")
            var endPointList: List<Int> = listOf(),
            @SerializedName("IsAutoPlay")
            var isAutoPlay: Int = 1,
            @SerializedName("LimitTime")
            var limitTime: Int = 0,
            @SerializedName("MusicIDs")
            var musicIDs: List<Int> = listOf(),
            @SerializedName("PlayMode")
            var playMode: String = "",
            @SerializedName("PlayTimes")
            var playTimes: Int = 0,
            @SerializedName("Priority")
            var priority: Int = 100,
            @SerializedName("TaskAudioType")
            var taskAudioType: Int = 1,
            @SerializedName("TaskName")
            var taskName: String = "",
            @SerializedName("Volume")
            var volume: Int = 0
        )
    }
}
