/*
 * Gson maps JSON keys to these nested classes through @SerializedName: the outer envelope holds
 * the action code, company, token, result code and return message, and nests Data, which in turn
 * nests TaskProp with the broadcast task's settings. Because every constructor parameter has a
 * default, Kotlin generates a no-argument constructor, so an object built in code starts with
 * these values.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 * The data field is nullable even though it defaults to a new Data, so a JSON null leaves it null
 * and readers must check it.
 */
data class CreateAudioBroadcastTask(
    @SerializedName("actioncode")
    var actioncode: String="",
    @SerializedName("company")
    var company: String="",
    @SerializedName("data")
    var `data`: Data?=Data(),
    @SerializedName("result")
    var result: Int=0,
    @SerializedName("return_message")
    var returnMessage: String="",
    @SerializedName("token")
    var token: String=""
) {
    /**
     * Unless they are set, the task reports "Android" as its initiator platform and carries a
     * fresh TaskProp.
     */
    data class Data(
        @SerializedName("InitiatorPlatformInfo")
        var initiatorPlatformInfo: String="Android",
        @SerializedName("TaskID")
        var taskID: String="",
        @SerializedName("TaskProp")
        var taskProp: TaskProp=TaskProp(),
        @SerializedName("TaskType")
        var taskType: Int=0,
        @SerializedName("UserID")
        var userID: Int=0
    ) {
        /**
         * Mixing region defaults to 1 and priority to 100, while the endpoint and group lists
         * start empty and other numbers start at zero.
         */
        data class TaskProp(
            @SerializedName("AlertEventID")
            var alertEventID: Int=0,
            @SerializedName("CollectID")
            var collectID: Int=0,
            @SerializedName("CollectType")
            var collectType: Int=0,
            @SerializedName("EndPointGroupID")
            var endPointGroupID: List<Int> = emptyList(),
            @SerializedName("EndPointList")
            var endPointList: List<Int> = emptyList(),
            @SerializedName("HashKey")
            var hashKey: String="",
            @SerializedName("MixRegion")
            var mixRegion: Int=1,
            @SerializedName("Priority")
            var priority: Int=100,
            @SerializedName("SelfCheck")
            var selfCheck: Int=0,
            @SerializedName("TaskAudioType")
            var taskAudioType: Int=0,
            @SerializedName("TaskName")
            var taskName: String="",
            @SerializedName("TaskShowInitiator")
            var taskShowInitiator: String="",
            @SerializedName("Volume")
            var volume: Int=0
        )
    }
}
