/*
 * Models a broadcast websocket reply: top-level envelope fields plus a Data payload that groups
 * task info, a playback report, endpoint states and remote tasks. Data, EndpointIpListData,
 * Report, EndPointsArray, Position and RemoteTaskArray are inner classes, so creating one needs an
 * enclosing BroadcastWSRespone instance, while TaskInfoArrayData is a nested class. Reference
 * fields default to null and numeric fields to zero.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

class BroadcastWSRespone {

    // 广播请求的返回数据
    var actioncode: String? = null
    var company: String? = null
    var data: Data? = null
    /**
     * Result code; stays zero until assigned.
     */
    var result: Int = 0
    var return_message: String? = null
    var sign: String? = null
    var token: String? = null

    // 广播WS返回的所有数据
    inner class Data {
        /**
         * EventID and TaskID are strings, and a TaskID field also appears in the task, report,
         * endpoint and remote entries.
         */
        var EventID: String? = null
        var TaskID: String? = null

        // 任务信息，ws返回
        var TaskInfoArray: List<TaskInfoArrayData>? = null

        // ws返回
        var Report: Report? = null

        // 终端的最新状态，ws返回
        var EndPointsArray: List<EndPointsArray>? = null

        // ws返回
        var RemoteTaskArray: List<RemoteTaskArray>? = null
    }

    // ws返回
    class TaskInfoArrayData {
        var TaskID: String? = null
        var TaskName: String? = null
        var TaskIniator: String? = null
        var TaskIniatorID: Int = 0
        var TaskBeginTime: String? = null
        var TaskStatus: String? = null
        var TaskType: Int = 0
        var TaskUserName: String? = null
        var TaskShowInfo: String? = null
        var TaskTypeName: String? = null
        var TaskVolume: Int = 0
        var IsMonitor: Int = 0
        var MonitorTaskID: String? = null

        /**
         * Endpoints this task targets, each given by a primary-key string and a numeric ID.
         */
        var EndpointIpList: List<EndpointIpListData>? = null
    }

    // ws返回
    inner class EndpointIpListData {
        var EndPointPrimaryKey: String? = null
        var EndPointID: Int = 0
    }

    // ws返回
    inner class Report {
        var TaskID: String? = null
        var PlayStatus: String? = null
        /**
         * CurrentTime is a Double while TotalTime is an Int, so the two hold different precisions.
         */
        var CurrentTime: Double = 0.0
        var TotalTime: Int = 0
        var PlayIndex: Int = 0
        var MusicName: String? = null
    }

    // ws返回
    inner class EndPointsArray {
        var EndpointID: Int = 0
        var EndpointMac: String? = null
        var EndpointIP: String? = null
        var EndpointVersion: String? = null
        var TaskID: String? = null
        var TaskType: Int = 0
        var TaskTypeName: String? = null
        var TaskName: String? = null
        var ProxyServerID: Int = 0
        var ProxyServerName: String? = null
        var ProxyServerIP: String? = null
        var CallCode: Int = 0
        var Status: Int = 0
        var StatusDsp: String? = null
        var EndpointName: String? = null
        var LightModeID: Int = 0
        var AlarmChannel: Int = 0
        var Volume: Int = 0
        var EnableFlag: Int = 0
        var DisableFlag: Int = 0
        /**
         * EQ0 to EQ4 are five separate integer fields, one per index.
         */
        var EQ0: Int = 0
        var EQ1: Int = 0
        var EQ2: Int = 0
        var EQ3: Int = 0
        var EQ4: Int = 0
        var EightZone: Int = 0
        var TimeMode: Int = 0
        var Brightness: Int = 0
        var SurrportLED: Int = 0
        var ShortOutput: Int = 0
        var EndpointType: Int = 0
        var EndpointTypeName: String? = null
        /**
         * Position declares no fields, so this only records whether a Position object is present.
         */
        var Position: Position? = null
        var PowerControl: Int = 0
    }

    // ws返回
    inner class Position {

    }

    // ws返回
    inner class RemoteTaskArray {
        var RemoteID: Int = 0
        var TaskID: String? = null
        var RemoteType: String? = null
        var PlayMode: String? = null
        var PlayStatus: String? = null
        /**
         * Per-remote-task volume, separate from EndPointsArray.Volume and
         * TaskInfoArrayData.TaskVolume.
         */
        var Volume: Int = 0
    }

}
