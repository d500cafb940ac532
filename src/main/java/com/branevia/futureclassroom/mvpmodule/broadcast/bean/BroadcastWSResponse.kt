/*
 * Models the outermost JSON object returned over the broadcast websocket, which Gson fills by
 * reflection. The top-level fields and UserInfo use their Kotlin names as JSON keys, while the
 * other nested types map capitalised keys through @SerializedName. Data groups the payload:
 * endpoint records, remote tasks, task summaries with their endpoint lists, the user and a
 * playback report. The toString overrides nest into one another, so most of a response can be
 * logged as one string.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 *@describe：webscoket 广播？is me 返回的json最外层
 */
class BroadcastWSResponse {
    var actioncode: String? = null
    var company: String? = null
    /**
     * Initialised to an empty Data rather than null, so a response built through its constructor
     * always has a Data to read.
     */
    var data = Data()
    var result = 0
    var return_message: String? = null
    var sign: String? = null
    var token: String? = null
    /**
     * Data expands through Data.toString, which in turn prints its lists element by element.
     */
    override fun toString(): String {
        return "BroadcastWSResponse(actioncode=$actioncode, company=$company, data=$data, result=$result, return_message=$return_message, sign=$sign, token=$token)"
    }

    /**
     * Inner class, so each instance belongs to an enclosing BroadcastWSResponse. Its lists default
     * to empty and userInfo to a fresh UserInfo, so an instance built through its constructor has
     * no null collections.
     */
    inner class Data {
        @SerializedName("EndPointsArray")
        var endPointsArray: List<EndPointsArray> = emptyList()
        @SerializedName("RemoteTaskArray")
        var remoteTaskArray: List<RemoteTaskArray> = emptyList()
        @SerializedName("TaskInfoArray")
        var taskInfoArray: List<TaskInfoArrayData> = emptyList()
        @SerializedName("UserInfo")
        var userInfo: UserInfo = UserInfo()
        /**
         * Nullable, unlike userInfo: no default Report is created, so readers must handle its
         * absence.
         */
        @SerializedName("Report")
        var report: Report? = null
        @SerializedName("EventID")
        var eventID: String? = null
        @SerializedName("TaskID")
        var taskID: String? = null
        /**
         * Declared Int?, so it can be null, unlike the Int fields elsewhere that default to 0.
         */
        @SerializedName("TaskType")
        var taskType: Int? = null
        /**
         * Report and RemoteTaskArray define no toString, so they print in the default
         * class-name-and-hash form here.
         */
        override fun toString(): String {
            return "Data(endPointsArray=$endPointsArray, remoteTaskArray=$remoteTaskArray, taskInfoArray=$taskInfoArray, userInfo=$userInfo, report=$report, eventID=$eventID, taskID=$taskID, taskType=$taskType)"
        }
    }

    inner class UserInfo {
        var userGroupID = 0
        var userID = 0
        var userType = 0
        override fun toString(): String {
            return "UserInfo(userGroupID=$userGroupID, userID=$userID, userType=$userType)"
        }
    }

    /**
     * Holds one device record per list element. Numeric settings such as EQ0 to EQ4, Brightness
     * and Volume default to 0, and the string fields default to null, when an instance is
     * constructed directly.
     */
    inner class EndPointsArray {
        @SerializedName("AlarmChannel")
        var alarmChannel = 0
        @SerializedName("Brightness")
        var brightness = 0
        @SerializedName("CallCode")
        var callCode = 0
        @SerializedName("DisableFlag")
        var disableFlag = 0
        @SerializedName("EQ0")
        var eQ0 = 0
        @SerializedName("EQ1")
        var eQ1 = 0
        @SerializedName("EQ2")
        var eQ2 = 0
        @SerializedName("EQ3")
        var eQ3 = 0
        @SerializedName("EQ4")
        var eQ4 = 0
        @SerializedName("EightZone")
        var eightZone = 0
        @SerializedName("EnableFlag")
        var enableFlag = 0
        @SerializedName("EndpointID")
        var endpointID = 0
        @SerializedName("EndpointIP")
        var endpointIP: String? = null
        @SerializedName("EndpointMac")
        var endpointMac: String? = null
        @SerializedName("EndpointName")
        var endpointName: String? = null
        @SerializedName("EndpointType")
        var endpointType = 0
        @SerializedName("EndpointTypeName")
        var endpointTypeName: String? = null
        @SerializedName("EndpointVersion")
        var endpointVersion: String? = null
        @SerializedName("LightModeID")
        var lightModeID = 0
        @SerializedName("Position")
        var position: Position? = null
        @SerializedName("PowerControl")
        var powerControl = 0
        @SerializedName("ProxyServerID")
        var proxyServerID = 0
        @SerializedName("ProxyServerIP")
        var proxyServerIP: String? = null
        @SerializedName("ProxyServerName")
        var proxyServerName: String? = null
        @SerializedName("ShortOutput")
        var shortOutput = 0
        @SerializedName("Status")
        var status = 0
        @SerializedName("StatusDsp")
        var statusDsp: String? = null
        /**
         * Gson matches on the annotation value, so the Kotlin name can change as long as the
         * SurrportLED key still matches what the server sends.
         */
        @SerializedName("SurrportLED")
        var surrportLED = 0
        @SerializedName("TaskID")
        var taskID: String? = null
        @SerializedName("TaskName")
        var taskName: String? = null
        @SerializedName("TaskType")
        var taskType = 0
        @SerializedName("TaskTypeName")
        var taskTypeName: String? = null
        @SerializedName("TimeMode")
        var timeMode = 0
        @SerializedName("Volume")
        var volume = 0
        /**
         * Lists every field in declaration order; position prints through the default
         * Object.toString because Position defines none.
         */
        override fun toString(): String {
            return "EndPointsArray(alarmChannel=$alarmChannel, brightness=$brightness, callCode=$callCode, disableFlag=$disableFlag, eQ0=$eQ0, eQ1=$eQ1, eQ2=$eQ2, eQ3=$eQ3, eQ4=$eQ4, eightZone=$eightZone, enableFlag=$enableFlag, endpointID=$endpointID, endpointIP=$endpointIP, endpointMac=$endpointMac, endpointName=$endpointName, endpointType=$endpointType, endpointTypeName=$endpointTypeName, endpointVersion=$endpointVersion, lightModeID=$lightModeID, position=$position, powerControl=$powerControl, proxyServerID=$proxyServerID, proxyServerIP=$proxyServerIP, proxyServerName=$proxyServerName, shortOutput=$shortOutput, status=$status, statusDsp=$statusDsp, surrportLED=$surrportLED, taskID=$taskID, taskName=$taskName, taskType=$taskType, taskTypeName=$taskTypeName, timeMode=$timeMode, volume=$volume)"
        }
    }

    /**
     * Has no fields, so Gson ignores every key inside a Position object; only whether it is
     * present or null is kept.
     */
    inner class Position

    inner class Report {
        /**
         * Declared as a Double, unlike the Int TotalTime, so fractional playback positions are
         * kept.
         */
        @SerializedName("CurrentTime")
        var currentTime = 0.0
        @SerializedName("MusicName")
        var musicName: String? = null
        @SerializedName("PlayIndex")
        var playIndex = 0
        @SerializedName("PlayStatus")
        var playStatus: String? = null
        @SerializedName("TaskID")
        var taskID: String? = null
        @SerializedName("TotalTime")
        var totalTime = 0
    }

    /**
     * Holds one remote-control task per element of RemoteTaskArray.
     */
    inner class RemoteTaskArray {
        @SerializedName("PlayMode")
        var playMode: String? = null
        @SerializedName("PlayStatus")
        var playStatus: String? = null
        @SerializedName("RemoteID")
        var remoteID = 0
        @SerializedName("RemoteType")
        var remoteType: String? = null
        @SerializedName("TaskID")
        var taskID: String? = null
        @SerializedName("Volume")
        var volume = 0
    }

    /**
     * Declared as a nested class, not an inner one, so it needs no enclosing BroadcastWSResponse
     * instance and can be created on its own.
     */
    class TaskInfoArrayData {
        /**
         * This list is nullable, unlike the lists in Data, so a task without EndpointIpList leaves
         * it null rather than empty.
         */
        @SerializedName("EndpointIpList")
        var endpointIpList: List<EndpointIpListData>? = null
        @SerializedName("IsMonitor")
        var isMonitor = 0
        @SerializedName("MonitorTaskID")
        var monitorTaskID: String? = null
        @SerializedName("TaskBeginTime")
        var taskBeginTime: String? = null
        @SerializedName("TaskID")
        var taskID: String? = null
        @SerializedName("TaskIniator")
        var taskIniator: String? = null
        @SerializedName("TaskIniatorID")
        var taskIniatorID = 0
        @SerializedName("TaskName")
        var taskName: String? = null
        @SerializedName("TaskShowInfo")
        var taskShowInfo: String? = null
        @SerializedName("TaskStatus")
        var taskStatus: String? = null
        @SerializedName("TaskType")
        var taskType = 0
        @SerializedName("TaskTypeName")
        var taskTypeName: String? = null
        @SerializedName("TaskUserName")
        var taskUserName: String? = null
        @SerializedName("TaskVolume")
        var taskVolume = 0
        var endPoint = 0
        override fun toString(): String {
            return "TaskInfoArrayData(endpointIpList=$endpointIpList, isMonitor=$isMonitor, monitorTaskID=$monitorTaskID, taskBeginTime=$taskBeginTime, taskID=$taskID, taskIniator=$taskIniator, taskIniatorID=$taskIniatorID, taskName=$taskName, taskShowInfo=$taskShowInfo, taskStatus=$taskStatus, taskType=$taskType, taskTypeName=$taskTypeName, taskUserName=$taskUserName, taskVolume=$taskVolume, endPoint=$endPoint)"
        }
    }

    /**
     * Pairs an endpoint's numeric EndPointID with its string EndPointPrimaryKey for each entry of
     * a task's EndpointIpList.
     */
    inner class EndpointIpListData {
        @SerializedName("EndPointID")
        var endPointID = 0
        @SerializedName("EndPointPrimaryKey")
        var endPointPrimaryKey: String? = null
        override fun toString(): String {
            return "EndpointIpListData(endPointID=$endPointID, endPointPrimaryKey=$endPointPrimaryKey)"
        }
    }
}
