/*
 * Models one JSON message as nested Kotlin data classes that Gson fills by matching each
 * @SerializedName key, so property names can change without altering the wire format. The outer
 * class carries envelope fields such as result, sign and token plus a Data payload. Data holds
 * three lists, of endpoint records, task records and TTSEngineInfo entries, along with the task
 * type, event and task identifiers. Only the envelope, Data and TTSEngineInfo declare nullable
 * properties; deeper records declare non-null types, which Gson does not check because it writes
 * fields by reflection, so a missing key there still leaves null. No behaviour lives here beyond
 * what data classes generate.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

import com.google.gson.annotations.SerializedName

/**
 * The `data` property is backtick-quoted only so that word can serve as a Kotlin identifier.
 * Result is an Int?, so an absent "result" key yields null rather than zero.
 */
data class BroadcastWSResponse88(
        @SerializedName("actioncode")
        var actioncode: String?,
        @SerializedName("company")
        var company: String?,
        @SerializedName("data")
        var `data`: Data?,
        @SerializedName("result")
        var result: Int?,
        @SerializedName("return_message")
        var returnMessage: String?,
        @SerializedName("sign")
        var sign: String?,
        @SerializedName("token")
        var token: String?) {
    /**
     * The "TTSEngineInfo" key maps to tTSEngineInfoArray, so the Kotlin name and the JSON name
     * differ, and searches for the key must go through the annotation. Each list is null, not
     * empty, when its key is missing from the payload.
     */
    data class Data(
            @SerializedName("EndPointsArray")
            var endPointsArray: List<EndPointsArray>?,
            @SerializedName("TaskInfoArray")
            var taskInfoArray: List<TaskInfoArray>?,
            @SerializedName("TTSEngineInfo")
            var tTSEngineInfoArray: List<TTSEngineInfo>?,
            @SerializedName("TaskType")
            var taskType: Int?,
            @SerializedName("EventID")
            var eventID: String?,
            @SerializedName("TaskID")
            var taskID: String?){
        /**
         * One endpoint entry bundles five sub-objects. Its nested TaskInfo is a different type
         * from TaskInfoArray.TaskInfo further down, and each unqualified reference resolves to the
         * class nested in its own scope.
         */
        data class EndPointsArray(
                @SerializedName("EndPointInfo")
                var endPointInfo: EndPointInfo,
                @SerializedName("HardwareFunc")
                var hardwareFunc: HardwareFunc,
                @SerializedName("HardwareInfo")
                var hardwareInfo: HardwareInfo,
                @SerializedName("RelayInfo")
                var relayInfo: RelayInfo,
                @SerializedName("TaskInfo")
                var taskInfo: TaskInfo) {
            /**
             * Equality and hashCode of this data class include location, whose class has no equals
             * override. Two parsed endpoints with identical fields therefore compare unequal when
             * both carry a Location object, yet equal when both locations are null.
             */
            data class EndPointInfo(
                    @SerializedName("AodType")
                    var aodType: Int,
                    @SerializedName("Brightness")
                    var brightness: Int,
                    @SerializedName("CallCode")
                    var callCode: Int,
                    @SerializedName("ExamModeStatus")
                    var examModeStatus: Int,
                    @SerializedName("ID")
                    var iD: Int,
                    @SerializedName("IP")
                    var iP: String,
                    @SerializedName("Location")
                    var location: Location?,
                    @SerializedName("Name")
                    var name: String,
                    @SerializedName("PrimaryKey")
                    var primaryKey: String,
                    @SerializedName("RunStatus")
                    var runStatus: Int,
                    @SerializedName("RunStatusDsp")
                    var runStatusDsp: String) {
                /**
                 * Declares no fields, so Gson accepts any JSON object here and discards all of its
                 * keys; an instance only shows that the key was present and not null.
                 */
                class Location
            }

            /**
             * Gson turns elements of the List<Any> fields into untyped values: a JSON number 2
             * arrives as the Double 2.0, strings as String, and objects as map instances, so
             * callers must cast before use. The eQ list, by contrast, is typed Double from the
             * start.
             */
            data class HardwareFunc(
                    @SerializedName("AmplifierZone")
                    var amplifierZone: List<Int>,
                    @SerializedName("EQ")
                    var eQ: List<Double>,
                    @SerializedName("LightMode")
                    var lightMode: List<Any>,
                    @SerializedName("PowerControl")
                    var powerControl: List<Any>,
                    @SerializedName("TimeMode")
                    var timeMode: Int,
                    @SerializedName("ZoneStatus")
                    var zoneStatus: List<Any>)

            /**
             * Int properties are read with integer parsing, so a JSON value such as 512 fits but
             * 512.5 makes parsing fail with an exception, while cPUUsage, being a Double, accepts
             * both forms.
             */
            data class HardwareInfo(
                    @SerializedName("CPUUsage")
                    var cPUUsage: Double,
                    @SerializedName("MacAddress")
                    var macAddress: String,
                    @SerializedName("MemoryTotal")
                    var memoryTotal: Int,
                    @SerializedName("MemoryUsed")
                    var memoryUsed: Int,
                    @SerializedName("Model")
                    var model: String,
                    @SerializedName("ModelName")
                    var modelName: String,
                    @SerializedName("NoiseDetectorStatus")
                    var noiseDetectorStatus: Int,
                    @SerializedName("Type")
                    var type: Int,
                    @SerializedName("Version")
                    var version: String,
                    @SerializedName("Volume")
                    var volume: Int,
                    @SerializedName("VolumeThresholds")
                    var volumeThresholds: Int)

            /**
             * iD and tableAutoIncreaseID come from separate keys, and nothing in this model
             * relates one to the other.
             */
            data class RelayInfo(
                    @SerializedName("ID")
                    var iD: Int,
                    @SerializedName("IP")
                    var iP: String,
                    @SerializedName("Platform")
                    var platform: String,
                    @SerializedName("ServerName")
                    var serverName: String,
                    @SerializedName("ServerType")
                    var serverType: String,
                    @SerializedName("TableAutoIncreaseID")
                    var tableAutoIncreaseID: Int)

            /**
             * Unlike the task record in TaskInfoArray, taskID here is a list. Because taskID is
             * List<Any> but taskType is List<Int>, a JSON value 7 comes back as 7.0 inside taskID
             * and as 7 inside taskType.
             */
            data class TaskInfo(
                    @SerializedName("ShowInfo")
                    var showInfo: String,
                    @SerializedName("TaskID")
                    var taskID: List<Any>,
                    @SerializedName("TaskName")
                    var taskName: List<Any>,
                    @SerializedName("TaskType")
                    var taskType: List<Int>,
                    @SerializedName("TaskTypeDsp")
                    var taskTypeDsp: List<Any>)
        }

        /**
         * Both fields are nullable, so an entry carrying only "EngineName" parses with engineIndex
         * set to null.
         */
        data class TTSEngineInfo(
                @SerializedName("EngineIndex")
                var engineIndex: Int?,
                @SerializedName("EngineName")
                var engineName: String?)

        /**
         * Kotlin's types mark all six sub-objects as required, but Gson still leaves any one whose
         * key is absent as null.
         */
        data class TaskInfoArray(
                @SerializedName("MonitorTaskInfo")
                var monitorTaskInfo: MonitorTaskInfo,
                @SerializedName("TaskEndPointInfo")
                var taskEndPointInfo: TaskEndPointInfo,
                @SerializedName("TaskInfo")
                var taskInfo: TaskInfo,
                @SerializedName("TaskProperty")
                var taskProperty: TaskProperty,
                @SerializedName("TaskTypeInfo")
                var taskTypeInfo: TaskTypeInfo,
                @SerializedName("UserInfo")
                var userInfo: UserInfo) {
            data class MonitorTaskInfo(
                    @SerializedName("IsMonitor")
                    var isMonitor: Boolean,
                    @SerializedName("MonitorEndPointID")
                    var monitorEndPointID: Int,
                    @SerializedName("MonitorTaskID")
                    var monitorTaskID: String,
                    @SerializedName("MonitorTaskName")
                    var monitorTaskName: String)

            /**
             * endPointGroupID is untyped, while endPointList holds typed EndPoint records, so only
             * the latter gives Int IDs without casting.
             */
            data class TaskEndPointInfo(
                    @SerializedName("EndPointGroupID")
                    var endPointGroupID: List<Any>,
                    @SerializedName("EndPointList")
                    var endPointList: List<EndPoint>) {
                data class EndPoint(
                        @SerializedName("EndPointID")
                        var endPointID: Int,
                        @SerializedName("EndPointName")
                        var endPointName: String)
            }

            /**
             * taskBeginTime stays a String; no date or time parsing happens anywhere in this
             * model.
             */
            data class TaskInfo(
                    @SerializedName("RemoteTaskID")
                    var remoteTaskID: Int,
                    @SerializedName("SoundSource")
                    var soundSource: List<String>,
                    @SerializedName("TaskBeginTime")
                    var taskBeginTime: String,
                    @SerializedName("TaskID")
                    var taskID: String,
                    @SerializedName("TaskName")
                    var taskName: String,
                    @SerializedName("TaskShowInfo")
                    var taskShowInfo: String,
                    @SerializedName("TaskStatus")
                    var taskStatus: Int)

            /**
             * The TaskIniator keys must match the JSON text exactly, since Gson compares names
             * character for character; correcting their spelling here would stop those fields from
             * being filled.
             */
            data class TaskProperty(
                    @SerializedName("InitiatorPlatformInfo")
                    var initiatorPlatformInfo: String,
                    @SerializedName("MixRegion")
                    var mixRegion: Int,
                    @SerializedName("TaskIniator")
                    var taskIniator: String,
                    @SerializedName("TaskIniatorID")
                    var taskIniatorID: Int,
                    @SerializedName("TaskIniatorType")
                    var taskIniatorType: Int,
                    @SerializedName("TaskPreviousVolume")
                    var taskPreviousVolume: Int,
                    @SerializedName("TaskTableID")
                    var taskTableID: Int,
                    @SerializedName("TaskVolume")
                    var taskVolume: Int)

            data class TaskTypeInfo(
                    @SerializedName("SubTaskType")
                    var subTaskType: Int,
                    @SerializedName("SubTaskTypeName")
                    var subTaskTypeName: String,
                    @SerializedName("TaskType")
                    var taskType: Int,
                    @SerializedName("TaskTypeName")
                    var taskTypeName: String)

            /**
             * userGroupID is a nested object with two Int fields, not a single numeric ID, so code
             * reading it must go through adminID or superAdmin.
             */
            data class UserInfo(
                    @SerializedName("UserGroupID")
                    var userGroupID: UserGroupID,
                    @SerializedName("UserID")
                    var userID: Int,
                    @SerializedName("UserType")
                    var userType: Int) {
                data class UserGroupID(
                        @SerializedName("AdminID")
                        var adminID: Int,
                        @SerializedName("SuperAdmin")
                        var superAdmin: Int)
            }
        }
    }
}
