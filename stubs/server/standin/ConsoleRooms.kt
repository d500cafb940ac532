// Stand-in for the classroom-control server's console: the classrooms' devices and their state,
// kept in memory (see ConsoleEndpoints).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** A custom ("DIY") device's current function: what execute_diydev answers and sets. */
class DiyState(var func: String = "func_1", var funcArg: String = "", var funcName: String = "", var keepArg: String = "") {
    fun json(id: Int) = JsonObject().apply {
        addProperty("id", id)
        addProperty("func", func)
        addProperty("func_arg", funcArg)
        addProperty("func_name", funcName)
        addProperty("keep_arg", keepArg)
    }
}

/** A device of the classroom (wireless or custom): id, name, type as the device lists carry them. */
class ConsoleDevice(val id: Int, val name: String, val type: Int, val extra: JsonObject? = null) {
    fun json() = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
        addProperty("type", type)
        extra?.entrySet()?.forEach { (k, v) -> add(k, v) }
    }
}

/** One classroom and its console master device. */
class ConsoleRoom(
    val id: Int,
    val mac: String,
    val ip: String,
    val deviceType: String,
    val className: String,
    val parentString: String,
    val broadcast: List<Int>,
) {
    // control state
    @Volatile var status = 1            // 1 normal, 2 disabled
    @Volatile var online = true
    // edudevice_get_state
    @Volatile var mediaStatus = "PC"
    @Volatile var projectorStatus = "projector_close"
    @Volatile var screenStatus = "up"
    @Volatile var hdmiVolume = 20   // the old console shows HDMI and MIC on 0..32
    @Volatile var ipVolume = 40
    @Volatile var micVolume = 16
    @Volatile var classMode = "class_begins"
    // other volumes
    @Volatile var ihubVolume = 60
    @Volatile var recorderVolume = 50
    @Volatile var dMikeVolume = 100
    @Volatile var desktopMikeVolume = 70

    val videoNames = linkedMapOf("PC" to "台式电脑", "notebook" to "笔记本", "showcase" to "视频展台",
        "other" to "多媒体", "ops" to "OPS电脑")
    /** Scenes: id, name, icon index (FontAwesomeKey.txt), icon colour. */
    val scenes = mutableListOf(
        listOf("scene_1", "上课模式", "0", ""), listOf("scene_2", "下课模式", "0", ""),
        listOf("scene_3", "投影模式", "45", "#1E6FD9"), listOf("scene_4", "考试模式", "85", "#F08C2E"))

    val wireless = mutableListOf<ConsoleDevice>()
    /** Wireless devices' state by id: a light's keys 1/0, a detector's on flag and readings. */
    val rfStates = LinkedHashMap<Int, MutableList<Float>>()
    val custom = mutableListOf<ConsoleDevice>()
    val diy = LinkedHashMap<Int, DiyState>()

    // OPS PC (custom type 9): switch_state 0 on, plug_state 0 connected
    @Volatile var opsSwitchState = 1
    @Volatile var opsPlugState = 0
    // recording host (custom type 22)
    @Volatile var recordingId = 0
    @Volatile var recordingStatus = "stop"
    @Volatile private var recordingSince = 0L
    @Volatile private var recordedBefore = 0
    // voice transcription box
    @Volatile var transtoBox = false
    @Volatile var transto = "close"

    // sensors
    val rs485 = mutableListOf<String>()
    val lumi = mutableListOf<JsonObject>()
    /** IoT devices by devEUI (or the sensor's model): what pushIotDeviceInfo carries. */
    val iot = LinkedHashMap<String, JsonObject>()

    fun controlInfo() = JsonObject().apply {
        addProperty("status", status)
        addProperty("online_status", if (online) 1 else 2)
        addProperty("device_type", deviceType)
    }

    fun state() = JsonObject().apply {
        addProperty("media_status", mediaStatus)
        addProperty("projector_status", projectorStatus)
        addProperty("projection_screen_status", screenStatus)
        addProperty("HDMI_audio_status", hdmiVolume)
        addProperty("IP_broadcast_audio_status", ipVolume)
        addProperty("MIC_audio_status", micVolume)
        addProperty("class_mode_status", classMode)
    }

    fun scenesJson() = JsonArray().apply {
        scenes.forEach { (id, name, icon, color) ->
            add(JsonObject().apply {
                addProperty("id", id); addProperty("name", name); addProperty("info", "")
                addProperty("icon", icon.toInt()); addProperty("iconcolor", color)
            })
        }
    }

    fun wirelessJson() = JsonArray().apply { wireless.forEach { add(it.json()) } }
    fun customJson() = JsonArray().apply { custom.forEach { add(it.json()) } }
    fun rfStatesJson() = JsonArray().apply { rfStates.keys.forEach { add(rfJson(it)) } }
    fun rfJson(id: Int) = JsonObject().apply {
        addProperty("id", id.toString())
        add("state", JsonArray().apply { rfStates[id]!!.forEach { add(it) } })
    }
    fun videoNamesJson() = JsonObject().apply { videoNames.forEach { (k, v) -> addProperty(k, v) } }
    fun opsJson() = JsonObject().apply {
        addProperty("switch_state", opsSwitchState)
        addProperty("plug_state", opsPlugState)
    }
    fun rs485Json() = JsonArray().apply { rs485.forEach { v -> add(JsonObject().apply { addProperty("value", v) }) } }
    fun lumiJson() = JsonArray().apply { lumi.forEach { add(it) } }

    fun recordingJson() = JsonObject().apply {
        addProperty("id", recordingId)
        addProperty("status", recordingStatus)
        val running = if (recordingStatus == "start") ((System.currentTimeMillis() - recordingSince) / 1000).toInt() else 0
        addProperty("times", recordedBefore + running)
    }

    /** Recorder command: start (also resumes), pause, stop. */
    fun recorder(cmd: String) {
        val now = System.currentTimeMillis()
        when (cmd) {
            "start" -> if (recordingStatus != "start") { recordingSince = now; recordingStatus = "start" }
            "pause" -> if (recordingStatus == "start") {
                recordedBefore += ((now - recordingSince) / 1000).toInt(); recordingStatus = "pause"
            }
            "stop" -> { recordedBefore = 0; recordingStatus = "stop" }
            else -> throw IllegalArgumentException(cmd)
        }
    }

    /** Class begin/over or another scene: pushes the scene change and the new state. */
    fun changeScene(id: String): List<Pair<String, Any?>> {
        if (scenes.none { it[0] == id } && id != "class_begins" && id != "class_over") throw IllegalArgumentException(id)
        classMode = id
        return listOf("push_change_scene" to JsonObject().apply { addProperty("id", id) }, "edudevice_get_state" to state())
    }

    /**
     * A wireless command "=<id>,<letter><key>#": N on, F off (key 1..n of a light or detector);
     * P up/open, Q down/close, S stop (curtains, screens: key 1 holds 1 up/open, 0 down/closed,
     * 0.5 stopped). Returns the device's new state, null for an unknown device.
     */
    fun rfControl(cmd: String): JsonObject? {
        val m = Regex("^=(\\d+),([NFPQS])(\\d+)#$").find(cmd) ?: throw IllegalArgumentException(cmd)
        val id = m.groupValues[1].toInt()
        val key = m.groupValues[3].toInt()
        val state = rfStates[id] ?: return null
        val value = when (m.groupValues[2]) { "N", "P" -> 1f; "F", "Q" -> 0f; else -> 0.5f }
        if (key < 1 || key > state.size) throw IllegalArgumentException(cmd)
        state[key - 1] = value
        return rfJson(id)
    }

    /** A custom device command; returns the device's new state (what execute_diydev answers). */
    fun diyControl(id: Int, func: String, funcArg: String, keepArg: String): JsonObject {
        val d = diy[id] ?: throw IllegalArgumentException("device $id")
        d.func = func
        d.funcArg = funcArg
        d.keepArg = keepArg
        custom.firstOrNull { it.id == id }?.extra?.get("func_data")?.asJsonArray
            ?.firstOrNull { it.asJsonObject.get("func").asString == func }
            ?.let { d.funcName = it.asJsonObject.get("func_name").asString }
        return d.json(id)
    }

    /** The custom devices' state as the room reports it: air conditioners (type 4) under
     * push_aircondition_info, the others under push_light_info, each an object keyed by id. */
    fun diyPushes(ids: Collection<Int> = diy.keys): List<Pair<String, Any?>> =
        ids.partition { id -> custom.firstOrNull { it.id == id }?.type == 4 }.toList()
            .zip(listOf("push_aircondition_info", "push_light_info"))
            .filter { (list, _) -> list.isNotEmpty() }
            .map { (list, code) -> code to JsonObject().apply { list.forEach { add(it.toString(), diy[it]!!.json(it)) } } }

    /** Switches an IoT panel (WS503, first switch) or socket (WS525); returns its new report. */
    fun iotControl(devEUI: String, on: Boolean): JsonObject? {
        val d = iot[devEUI] ?: return null
        when (d.get("deviceModel").asString) {
            "WS503" -> d.addProperty("switch_1", if (on) 1 else 0)
            "WS525" -> d.addProperty("socket_status", if (on) 1 else 0)
            else -> return null
        }
        return d
    }

    /** One classroom of get_classroom_list (3.5+). */
    fun classroomJson(name: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
        add("devices", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("ip", ip); addProperty("mac", mac); addProperty("device_type", deviceType)
            })
        })
        add("broadcast", JsonArray().apply { broadcast.forEach { add(it) } })
    }

    /** The console fields of a classroom of get_classroom_by_user_id (servers below 3.5; the
     * broadcast area adds ip and status there). */
    fun userIdInfoJson() = JsonObject().apply {
        addProperty("mac", mac)
        addProperty("class_name", className)
        addProperty("parent_string", parentString)
    }
}

/** The stand-in's classrooms (ids as LoginEndpoints' accounts have them). */
object ConsoleRooms {

    fun seed(): List<ConsoleRoom> = listOf(room1(), room2(), room3())

    private fun obj(vararg kv: Pair<String, Any>) = JsonObject().apply {
        kv.forEach { (k, v) ->
            when (v) {
                is Number -> addProperty(k, v)
                is String -> addProperty(k, v)
                is com.google.gson.JsonElement -> add(k, v)
                else -> addProperty(k, v.toString())
            }
        }
    }

    /** 101教室: a TS-9230P with every kind of device. */
    private fun room1() = ConsoleRoom(1, "A0:B1:C2:D3:E4:01", "127.0.0.1", "TS-9230P", "三年级一班", "教学楼-3楼", listOf(1001)).apply {
        wireless += ConsoleDevice(11, "讲台灯", 0); rfStates[11] = mutableListOf(1f)
        wireless += ConsoleDevice(12, "教室灯", 1); rfStates[12] = mutableListOf(0f, 1f)
        wireless += ConsoleDevice(13, "黑板灯", 2); rfStates[13] = mutableListOf(0f, 0f, 0f)
        wireless += ConsoleDevice(14, "窗帘", 3); rfStates[14] = mutableListOf(1f)
        wireless += ConsoleDevice(15, "投影幕布", 4); rfStates[15] = mutableListOf(1f)
        wireless += ConsoleDevice(16, "电量检测", 6); rfStates[16] = mutableListOf(1f, 120f, 3.5f, 86f)
        wireless += ConsoleDevice(17, "门磁", 5); rfStates[17] = mutableListOf(0f)

        custom += ConsoleDevice(21, "投影仪", 1); diy[21] = DiyState("func_1")
        custom += ConsoleDevice(22, "空调", 4); diy[22] = DiyState("func_0", "", "", "")
        custom += ConsoleDevice(23, "调光灯", 6); diy[23] = DiyState("func_0", "60")
        custom += ConsoleDevice(24, "OPS电脑", 9); diy[24] = DiyState("func_1")
        custom += ConsoleDevice(25, "录播主机", 22); diy[25] = DiyState("func_1")
        custom += ConsoleDevice(26, "升降屏", 7); diy[26] = DiyState("func_1")
        custom += ConsoleDevice(27, "一体机", 26); diy[27] = DiyState("func_0")
        custom += ConsoleDevice(28, "吊麦", 23); diy[28] = DiyState("func_1")
        custom += ConsoleDevice(29, "桌面话筒", 25); diy[29] = DiyState("func_1")
        custom += ConsoleDevice(30, "电子班牌", 5, obj(
            "position" to JsonArray().apply {
                add(obj("tag" to 0, "type" to "left", "name" to "开机", "x" to 10, "y" to 10, "width" to 180, "height" to 100))
                add(obj("tag" to 0, "type" to "left", "name" to "关机", "x" to 210, "y" to 10, "width" to 180, "height" to 100))
                add(obj("tag" to 1, "type" to "left", "name" to "信息发布", "x" to 10, "y" to 10, "width" to 380, "height" to 100))
            },
            "func_data" to JsonArray().apply {
                add(obj("id" to 30, "func" to "func_0", "func_arg" to "", "func_name" to "func_0"))
                add(obj("id" to 30, "func" to "func_1", "func_arg" to "", "func_name" to "func_1"))
                add(obj("id" to 30, "func" to "func_2", "func_arg" to "", "func_name" to "func_2"))
            }))
        diy[30] = DiyState("func_1")
        recordingId = 25
        transtoBox = true

        rs485 += listOf("23.5", "45", "12")
        lumi += obj("device_id" to "lumi-door-1", "type" to 1, "status" to "0", "online" to "1")
        lumi += obj("device_id" to "lumi-body-1", "type" to 2, "status" to "1", "online" to "1")
        lumi += obj("device_id" to "lumi-body-2", "type" to 2, "status" to "0", "online" to "1")
        lumi += obj("device_id" to "lumi-smoke-1", "type" to 3, "status" to "0", "online" to "1")
        iot["AM319"] = obj("deviceModel" to "AM319", "temperature" to "24.1", "humidity" to "50",
            "co2" to "620", "pm2_5" to "15", "tvoc" to "0.3", "light_level" to "3", "emoji" to "1")
        iot["24E124756B010001"] = obj("devEUI" to "24E124756B010001", "deviceName" to "三色场景灯",
            "deviceModel" to "WS503", "switch_1" to 1, "switch_2" to 0, "switch_3" to 0, "messageType" to "report", "sn" to "6750B0001")
        iot["24E124756B020002"] = obj("devEUI" to "24E124756B020002", "deviceName" to "移动插座",
            "deviceModel" to "WS525", "socket_status" to 0, "voltage" to 220.5, "active_power" to 0, "messageType" to "report", "sn" to "6751B0002")
    }

    /** 102教室: a TS-9220 with lights, a curtain, a projector and an air conditioner. */
    private fun room2() = ConsoleRoom(2, "A0:B1:C2:D3:E4:02", "127.0.0.1", "TS-9220", "三年级二班", "教学楼-3楼", listOf(1002)).apply {
        wireless += ConsoleDevice(41, "教室灯", 1); rfStates[41] = mutableListOf(1f, 1f)
        wireless += ConsoleDevice(42, "窗帘", 3); rfStates[42] = mutableListOf(0f)
        custom += ConsoleDevice(51, "投影仪", 1); diy[51] = DiyState("func_0")
        custom += ConsoleDevice(52, "空调", 4); diy[52] = DiyState("func_0", "24&1")
        mediaStatus = "notebook"
        rs485 += listOf("26.0", "55", "0")
    }

    /** 报告厅: a TS-9205 (audio only) with one light; below ground. */
    private fun room3() = ConsoleRoom(3, "A0:B1:C2:D3:E4:03", "127.0.0.1", "TS-9205", "报告厅", "综合楼--1", emptyList()).apply {
        wireless += ConsoleDevice(61, "舞台灯", 0); rfStates[61] = mutableListOf(0f)
        mediaStatus = "all_choff"
    }
}
