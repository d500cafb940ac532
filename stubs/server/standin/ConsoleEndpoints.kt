// Stand-in for the classroom-control server's console (devices, scenes, volumes, class monitoring: HTTP and the 7578 socket) endpoints (filled by the console area).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The console socket (port 7578) and the console's HTTP endpoints.
 *
 * Every classroom is a [ConsoleRoom] (ConsoleRooms.kt) keyed by id; its master device's MAC is what
 * the app sends in `login`, after which the connection belongs to that room. Queries answer from
 * the room's state; commands change it, are answered under their own actioncode, and the change
 * that follows is pushed to every client of the room (a source switch pushes edudevice_get_state,
 * a light switch rfdevice_get_state, a custom device execute_diydev and its state push, ...).
 * At login a room pushes its devices' state.
 *
 * Tests: `ConsoleEndpoints.room(1)` reads or changes a room; `pushToRoom`, `pushSensors`,
 * `setOnline` send what a room's devices would report.
 */
object ConsoleEndpoints {
    const val PORT = 7578

    /** Classrooms by id (the ids LoginEndpoints gives the accounts' classrooms). */
    val rooms = ConcurrentHashMap<Int, ConsoleRoom>()

    /** The room each console connection logged in to. */
    private val logins = ConcurrentHashMap<WsConn, Int>()

    /** Every console command received, in order: actioncode and data (as JSON text). */
    val commands: MutableList<Pair<String, String>> = CopyOnWriteArrayList()

    fun room(id: Int): ConsoleRoom = rooms[id] ?: error("no console room $id")

    fun roomByMac(mac: String?): ConsoleRoom? = rooms.values.firstOrNull { it.mac.equals(mac, true) }

    fun install(s: StandInServer) {
        rooms.clear(); logins.clear(); commands.clear()
        ConsoleRooms.seed().forEach { rooms[it.id] = it }
        s.onReset { logins.clear(); commands.clear() }
        // get_classroom_by_user_id (servers below 3.5) carries the room's console fields
        LoginEndpoints.classroomFields.add { id -> rooms[id]?.userIdInfoJson() ?: JsonObject() }

        installHttp(s)

        s.ws(PORT, "login") { call ->
            val mac = call.data?.takeIf { it.isJsonPrimitive }?.asString
            val room = roomByMac(mac)
            if (room == null) {
                call.reply(s.envelope("login", mac, ret = 1, message = "设备不存在"))
                return@ws
            }
            logins[call.conn] = room.id
            call.reply(s.envelope("login", JsonObject().apply { addProperty("mac", room.mac) }))
            // what the room's devices report once a client is there
            if (room.online) call.conn.send(s.envelope("push_control_online", ""))
            (sensorPushes(room) + room.diyPushes()).forEach { (code, data) -> call.conn.send(s.envelope(code, data)) }
        }

        // ------------------------------------------------------------------ queries
        query(s, "push_control_info") { it.controlInfo() }
        query(s, "edudevice_get_state") { it.state() }
        query(s, "get_witscenes_json") { it.scenesJson() }
        query(s, "get_witlovodevices_json") { it.wirelessJson() }
        query(s, "get_witdiydevs_json") { it.customJson() }
        query(s, "rfdevice_get_state") { it.rfStatesJson() }
        query(s, "video_origin_txt") { it.videoNamesJson() }
        query(s, "report_ihub_volume") { it.ihubVolume }
        query(s, "report_recorder_volume") { it.recorderVolume }
        query(s, "report_d_mike_volume") { it.dMikeVolume }
        query(s, "report_desktop_mike_volume") { it.desktopMikeVolume }
        query(s, "ops_state_report") { it.opsJson() }
        query(s, "admin_control_identity") { JsonObject().apply { addProperty("admin", 0) } }

        // ------------------------------------------------------------------ commands
        command(s, "execute_media_change_control") { room, data ->
            room.mediaStatus = data.asString
            listOf("edudevice_get_state" to room.state())
        }
        audio(s, "execute_HDMI_Audio_Control") { r, v -> r.hdmiVolume = v }
        audio(s, "execute_IP_Broadcast_Audio_Control") { r, v -> r.ipVolume = v }
        audio(s, "execute_MIC_Audio_Control") { r, v -> r.micVolume = v }
        volume(s, "execute_ihub_volume", "report_ihub_volume") { r, v -> r.ihubVolume = v; v }
        volume(s, "execute_recorder_volume", "report_recorder_volume") { r, v -> r.recorderVolume = v; v }
        volume(s, "execute_d_mike_volume", "report_d_mike_volume") { r, v -> r.dMikeVolume = v; v }
        volume(s, "execute_desktop_mike_volume", "report_desktop_mike_volume") { r, v -> r.desktopMikeVolume = v; v }
        command(s, "execute_projector_open") { room, _ ->
            room.projectorStatus = "projector_open"
            listOf("edudevice_get_state" to room.state())
        }
        command(s, "execute_projector_close") { room, _ ->
            room.projectorStatus = "projector_close"
            listOf("edudevice_get_state" to room.state())
        }
        command(s, "execute_projection_screen_control") { room, data ->
            room.screenStatus = data.asString
            listOf("edudevice_get_state" to room.state())
        }
        command(s, "execute_class_begin") { room, data -> room.changeScene(data.asString) }
        command(s, "execute_class_over") { room, data -> room.changeScene(data.asString) }
        command(s, "execute_scene") { room, data -> room.changeScene(data.asJsonObject.get("id").asString) }
        command(s, "rfdevice_control") { room, data ->
            val changed = room.rfControl(data.asJsonObject.get("cmd").asString)
                ?: return@command emptyList()
            listOf("rfdevice_get_state" to JsonArray().apply { add(changed) })
        }
        command(s, "execute_diydev", echo = false) { room, data ->
            val o = data.asJsonObject
            val id = o.get("id").asInt
            listOf("execute_diydev" to room.diyControl(id, o.get("func").asString,
                o.get("func_arg")?.asString ?: "", o.get("keep_arg")?.asString ?: "")) + room.diyPushes(listOf(id))
        }
        commandReply(s, "execute_transto") { room, data ->
            room.transto = data.asString
            data
        }
        command(s, "execute_iot_device") { room, data ->
            val o = data.asJsonObject
            val device = room.iotControl(o.get("devEUI").asString, o.get("switch").asString == "1")
                ?: return@command emptyList()
            listOf("pushIotDeviceInfo" to device)
        }
        command(s, "ops_pc_switch") { room, data ->
            // 0 starts the PC, 1 shuts it down; switch_state 0 is "on"
            room.opsSwitchState = data.asJsonObject.get("operation").asInt
            listOf("ops_state_report" to room.opsJson())
        }
        command(s, "recorder_cmd") { room, data ->
            room.recorder(data.asString)
            listOf("recorder_status" to room.recordingJson())
        }
        command(s, "throw_control_response") { _, _ -> emptyList() }
        command(s, "report_device_info") { _, _ -> emptyList() }
        command(s, "admin_control_get") { _, _ -> emptyList() }
    }

    // ---------------------------------------------------------------------- HTTP

    private fun installHttp(s: StandInServer) {
        // 3.5+: the classrooms the user may control, with their master devices
        s.http("/api/school/get_classroom_list") { req ->
            val userId = req.intParam("user_id")
            val acc = s.accounts.values.firstOrNull { it.id == userId } ?: LoginEndpoints.account(s, req)
                ?: return@http s.fail(505, "token失效,请重新登录")
            s.ok(acc.classrooms.mapNotNull { (id, name) -> rooms[id]?.classroomJson(name) })
        }
        // class monitors (recorders) of a classroom: the video area's recorders
        s.http("/api/school/get_recorder_by_classroom") { req ->
            s.ok(VideoStore.monitorsOf(req.intParam("inspection_id") ?: -1))
        }
    }

    // ---------------------------------------------------------------------- socket helpers

    private fun roomOf(call: WsCall): ConsoleRoom? = logins[call.conn]?.let { rooms[it] }

    /** Answers a query from the logged-in room's state (return 1 before login). */
    private fun query(s: StandInServer, code: String, answer: (ConsoleRoom) -> Any?) {
        s.ws(PORT, code) { call ->
            val room = roomOf(call)
            if (room == null) call.reply(s.envelope(code, "", ret = 1, message = "未登录"))
            else call.reply(s.envelope(code, answer(room)))
        }
    }

    /** A command: logged, answered under its own code with the data it carried (unless [echo] is
     * false), then the pushes that follow go to every client of the room. */
    private fun command(s: StandInServer, code: String, echo: Boolean = true, run: (ConsoleRoom, JsonElement) -> List<Pair<String, Any?>>) {
        s.ws(PORT, code) { call ->
            val data = call.data ?: com.google.gson.JsonNull.INSTANCE
            commands.add(code to data.toString())
            val room = roomOf(call)
            if (room == null) {
                call.reply(s.envelope(code, "", ret = 1, message = "未登录")); return@ws
            }
            val pushes = try {
                run(room, data)
            } catch (e: RuntimeException) {
                call.reply(s.envelope(code, data, ret = 1, message = "参数错误")); return@ws
            }
            if (echo) call.reply(s.envelope(code, data))
            pushes.forEach { (c, d) -> pushToRoom(room.id, c, d) }
        }
    }

    /** A command whose answer (same code, to every client of the room) is the new state. */
    private fun commandReply(s: StandInServer, code: String, run: (ConsoleRoom, JsonElement) -> Any?) =
        command(s, code, echo = false) { room, data -> listOf(code to run(room, data)) }

    private fun audio(s: StandInServer, code: String, set: (ConsoleRoom, Int) -> Unit) =
        command(s, code) { room, data ->
            set(room, data.asInt.coerceIn(0, 100))
            listOf("edudevice_get_state" to room.state())
        }

    private fun volume(s: StandInServer, code: String, report: String, set: (ConsoleRoom, Int) -> Int) =
        command(s, code) { room, data -> listOf(report to set(room, data.asInt.coerceIn(0, 100))) }

    /** Sends an envelope to every client logged in to the room; returns how many got it. */
    fun pushToRoom(roomId: Int, actioncode: String, data: Any?, ret: Int = 0): Int {
        val text = StandInServer.envelope(actioncode, data, ret).toString()
        val conns = logins.filterValues { it == roomId }.keys.filter { it.isOpen }
        conns.forEach { it.send(text) }
        return conns.size
    }

    /** The sensor reports of a room (rs485, lumi, IoT devices, voice-transcription box). */
    fun sensorPushes(room: ConsoleRoom): List<Pair<String, Any?>> {
        val out = ArrayList<Pair<String, Any?>>()
        if (room.rs485.isNotEmpty()) out.add("rs485senser_updata" to room.rs485Json())
        if (room.lumi.isNotEmpty()) out.add("lvmi_sensor_data" to room.lumiJson())
        room.iot.values.forEach { out.add("pushIotDeviceInfo" to it) }
        if (room.transtoBox) out.add("push_transto_info" to JsonObject().apply { addProperty("online", 1) })
        return out
    }

    /** Pushes a room's sensor reports again (as its devices do when a value changes). */
    fun pushSensors(roomId: Int): Int = sensorPushes(room(roomId)).sumOf { (c, d) -> pushToRoom(roomId, c, d) }

    /** The room's master device goes on- or offline. */
    fun setOnline(roomId: Int, online: Boolean): Int {
        room(roomId).online = online
        return pushToRoom(roomId, if (online) "push_control_online" else "push_control_offline", "")
    }
}
