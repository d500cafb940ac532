package com.branevia.futureclassroom.mvpmodule.broadcast.bean

/**
 *@describe：webscoket 广播？is me 返回的json最外层
 */
class BroadcastWSResponse {
    var actioncode: String? = null
    var company: String? = null
    /**
     * Starts as an empty Data, so data is never null here; its lists begin empty and UserInfo
     * begins zeroed.
     */
    var data = Data()
    var result = 0
    var return_message: String? = null
    var sign: String? = null
    var token: String? = null
    override fun toString(): String {
        return "BroadcastWSResponse(actioncode=$actioncode, company=$company, data=$data, result=$result, return_message=$return_message, sign=$sign, token=$token)"
    }

    /**
     * Inner class: it holds the enclosing BroadcastWSResponse and can only be created through one,
     * unlike TaskInfoArrayData.
     */
    inner class Data {
        var EndPointsArray: List<EndPointsArray> = emptyList()
        var RemoteTaskArray: List<RemoteTaskArray> = emptyList()
        var TaskInfoArray: List<TaskInfoArrayData> = emptyList()
        var UserInfo: UserInfo = UserInfo()
        /**
         * Report and the IDs below are nullable, unlike the lists above, so check them before use.
         */
        var Report: Report? = null
        var EventID: String? = null
        var TaskID: String? = null
        var TaskType: Int? = null
        override fun toString(): String {
            return "Data(EndPointsArray=$EndPointsArray, RemoteTaskArray=$RemoteTaskArray, TaskInfoArray=$TaskInfoArray, UserInfo=$UserInfo, Report=$Report, EventID=$EventID, TaskID=$TaskID, TaskType=$TaskType)"
        }
    }

    inner class UserInfo {
        /**
         * All three IDs default to 0, so a zero here cannot be told apart from a value never set.
         */
        var userGroupID = 0
        var userID = 0
        var userType = 0
        override fun toString(): String {
            return "UserInfo(userGroupID=$userGroupID, userID=$userID, userType=$userType)"
        }
    }

    inner class EndPointsArray {
        var AlarmChannel = 0
        var Brightness = 0
        var CallCode = 0
        var DisableFlag = 0
        var EQ0 = 0
        var EQ1 = 0
        var EQ2 = 0
        var EQ3 = 0
        var EQ4 = 0
        var EightZone = 0
        var EnableFlag = 0
        var EndpointID = 0
        var EndpointIP: String? = null
        var EndpointMac: String? = null
        var EndpointName: String? = null
        var EndpointType = 0
        var EndpointTypeName: String? = null
        var EndpointVersion: String? = null
        var LightModeID = 0
        /**
         * Position declares no members and no toString, so it prints as a default object identity
         * in the string below.
         */
        var Position: Position? = null
        var PowerControl = 0
        var ProxyServerID = 0
        var ProxyServerIP: String? = null
        var ProxyServerName: String? = null
        var ShortOutput = 0
        var Status = 0
        var StatusDsp: String? = null
        var SurrportLED = 0
        var TaskID: String? = null
        var TaskName: String? = null
        var TaskType = 0
        var TaskTypeName: String? = null
        var TimeMode = 0
        var Volume = 0
        override fun toString(): String {
            return "EndPointsArray(AlarmChannel=$AlarmChannel, Brightness=$Brightness, CallCode=$CallCode, DisableFlag=$DisableFlag, EQ0=$EQ0, EQ1=$EQ1, EQ2=$EQ2, EQ3=$EQ3, EQ4=$EQ4, EightZone=$EightZone, EnableFlag=$EnableFlag, EndpointID=$EndpointID, EndpointIP=$EndpointIP, EndpointMac=$EndpointMac, EndpointName=$EndpointName, EndpointType=$EndpointType, EndpointTypeName=$EndpointTypeName, EndpointVersion=$EndpointVersion, LightModeID=$LightModeID, Position=$Position, PowerControl=$PowerControl, ProxyServerID=$ProxyServerID, ProxyServerIP=$ProxyServerIP, ProxyServerName=$ProxyServerName, ShortOutput=$ShortOutput, Status=$Status, StatusDsp=$StatusDsp, SurrportLED=$SurrportLED, TaskID=$TaskID, TaskName=$TaskName, TaskType=$TaskType, TaskTypeName=$TaskTypeName, TimeMode=$TimeMode, Volume=$Volume)"
        }
    }

    inner class Position

    /**
     * No toString override, so Data.toString shows Report and RemoteTaskArray items as default
     * object identities.
     */
    inner class Report {
        var CurrentTime = 0.0
        var MusicName: String? = null
        var PlayIndex = 0
        var PlayStatus: String? = null
        var TaskID: String? = null
        var TotalTime = 0
    }

    inner class RemoteTaskArray {
        var PlayMode: String? = null
        var PlayStatus: String? = null
        var RemoteID = 0
        var RemoteType: String? = null
        var TaskID: String? = null
        var Volume = 0
    }

    /**
     * Nested rather than inner, so it can be created on its own; its EndpointIpListData items
     * still need an enclosing BroadcastWSResponse.
     */
    class TaskInfoArrayData {
        /**
         * Nullable, unlike the lists in Data, so null means the list was never set.
         */
        var EndpointIpList: List<EndpointIpListData>? = null
        var IsMonitor = 0
        var MonitorTaskID: String? = null
        var TaskBeginTime: String? = null
        var TaskID: String? = null
        var TaskIniator: String? = null
        var TaskIniatorID = 0
        var TaskName: String? = null
        var TaskShowInfo: String? = null
        var TaskStatus: String? = null
        var TaskType = 0
        var TaskTypeName: String? = null
        var TaskUserName: String? = null
        var TaskVolume = 0
        var endPoint = 0
        override fun toString(): String {
            return "TaskInfoArrayData(EndpointIpList=$EndpointIpList, IsMonitor=$IsMonitor, MonitorTaskID=$MonitorTaskID, TaskBeginTime=$TaskBeginTime, TaskID=$TaskID, TaskIniator=$TaskIniator, TaskIniatorID=$TaskIniatorID, TaskName=$TaskName, TaskShowInfo=$TaskShowInfo, TaskStatus=$TaskStatus, TaskType=$TaskType, TaskTypeName=$TaskTypeName, TaskUserName=$TaskUserName, TaskVolume=$TaskVolume, endPoint=$endPoint)"
        }
    }

    inner class EndpointIpListData {
        var EndPointID = 0
        var EndPointPrimaryKey: String? = null
        override fun toString(): String {
            return "EndpointIpListData(EndPointID=$EndPointID, EndPointPrimaryKey=$EndPointPrimaryKey)"
        }
    }
}
