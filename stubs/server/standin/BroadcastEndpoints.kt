// Stand-in for the classroom-control server's IP broadcast (HTTP api/educontrol/ip*, the 51330/8800 broadcast socket) endpoints (filled by the broadcast area).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The IP broadcast server, in memory: broadcast terminals (one per classroom, plus one outside any
 * classroom), a media library, and the tasks running on terminals.
 *
 * Which broadcast server the app meets is the setting [is88], answered by `api/educontrol/ip`:
 *  - false (default): a plain IP string; the app uses the socket on 51330 with c2ls_/ls2c_ codes,
 *    logs in over it (c2ls_user_login; from 3.7 only with ipwebsocketpassword's password) and
 *    streams talkback audio to UDP 51340;
 *  - true: {"ip","type":"88"}; the socket on 8800 with c2ms_/ms2c_ codes (token from
 *    `api/educontrol/iptoken`), talkback audio to UDP 8808.
 *
 * HTTP (envelope {"result":200,..,"data":{"status","data"}}):
 *  - GET  api/educontrol/ip, iptoken, ipwebsocketpassword
 *  - GET  api/educontrol/ipmusiclist         the media library by group: {"data":[{name, children:[{id,name}]}]}
 *  - GET  api/educontrol/getIpmusic           media pages with transcoding status (2 = ready)
 *  - POST api/educontrol/ipmedia              path, name of an uploaded file -> its media id
 *  - POST api/educontrol/ipmediaplay          music task: form (id, repeatTime, volume, terminalId..)
 *                                             or JSON (id[], volume, play_mode, task_name, terminal_id[])
 *  - POST api/educontrol/ipmediatxt           text task: form (repeatTime, playTitle, volume, txtContent,
 *                                             path, speed, terminalId..) or JSON (path, repeatTime, speed,
 *                                             task_name, terminal_id[], txtContent, volume)
 *  - GET  api/educontrol/tasktimes, txtplaytitle (task_id); PUT api/educontrol/taskstop (taskid)
 *
 * Both sockets answer terminal status, task status, subscribe, control (pause / resume / progress /
 * stop), stop, remove terminals, create (talkback, and on 88 music / text tasks); changes are
 * pushed to every client of the socket (terminal_status, remote_task_status, progress, task_stop).
 * Talkback audio arriving on the UDP ports is counted per port ([udpFrames]).
 */
object BroadcastEndpoints {

    /**
     * Holds the broadcast server's terminals, media library and tasks in memory and serves them
     * through HTTP routes and two socket dialects registered on a StandInServer. install must run
     * before use: it resets the settings and most state, seeds a terminal for each account
     * classroom, a playground terminal, five media and a playground music task, then registers the
     * handlers. Handlers change which tasks run only through start, stop, leave and control, which
     * push terminal_status, task_stop or progress events on the port that is88 selects. Creating a
     * talkback task calls ensureUdp, whose reader threads count datagrams per UDP port.
     */
    const val WS_PORT = 51330
    const val WS_PORT_88 = 8800
    const val UDP_PORT = 51340
    const val UDP_PORT_88 = 8808

    /** Password of the (non-88) broadcast socket's admin login, from ipwebsocketpassword. */
    const val PASSWORD = "bc2024"

    /** Terminal outside every classroom (the playground), running a school-wide music task. */
    const val PLAYGROUND_TERMINAL = 900

    // ---------------------------------------------------------------- settings (install() restores)

    /** What api/educontrol/ip answers: an "88" broadcast server or an older one. */
    @Volatile var is88 = false

    /** On 88 servers an uploaded file is transcoded first: getIpmusic reports status 1 until this
     * many ms after the upload, then 2. */
    @Volatile var transcodeMs = 0L

    // ---------------------------------------------------------------- state

    class Terminal(val id: Int, val classroomId: Int, @Volatile var name: String, val ip: String) {
        @Volatile var online = true
    }

    class Media(val id: Int, val group: String, val name: String, val seconds: Int, val path: String? = null,
                val addedAt: Long = System.currentTimeMillis())

    class Task(
        val id: String,
        @Volatile var name: String,
        /** 5 talkback, 12 text, 15 music */
        val type: Int,
        val terminals: MutableList<Int>,
        @Volatile var volume: Int,
        @Volatile var times: Int,
        val createId: Int,
        val musicIds: List<Int> = emptyList(),
        val text: String? = null,
        /** Shown by txtplaytitle: the text file's name, "" for typed text. */
        val playTitle: String = "",
        val playMode: String? = null,
        val speed: Int? = null,
        /** Talkback: where the audio comes from ("ip:port" or "uuid:port"). */
        val hashKey: String? = null,
        val globalTask: Int = 0,
    ) {
        @Volatile var playStatus = "play"
        /** Play position in ms (the server reports times in ms). */
        @Volatile var position = 0.0
        @Volatile var currentTimes = 1
        val begin: String = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(java.util.Date())
    }

    val terminals = ConcurrentHashMap<Int, Terminal>()
    val media: MutableList<Media> = CopyOnWriteArrayList()
    val tasks: MutableList<Task> = CopyOnWriteArrayList()
    private val nextMediaId = AtomicInteger(100)
    private val tokenCount = AtomicInteger(0)

    /** Tokens handed out by the non-88 socket's login. */
    val wsTokens: MutableList<String> = CopyOnWriteArrayList()

    /** Server 3.7 and up: the non-88 socket's login wants [PASSWORD], its commands a token it handed out. */
    private fun from37(s: StandInServer): Boolean {
        val v = s.serverVersion.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        return v[0] > 3 || v[0] == 3 && v.getOrElse(1) { 0 } >= 7
    }

    // ---------------------------------------------------------------- shared with other areas

    /** The IP broadcast terminal of a classroom. */
    fun terminalIdOf(classroomId: Int): Int = 1000 + classroomId

    fun terminalIdsOf(classroomId: Int): List<Int> = listOf(terminalOf(classroomId).id)

    /** The classroom's master device IP: the broadcast server reports it as the terminal's IP. */
    fun deviceIpOf(classroomId: Int): String = "10.8.${classroomId / 200}.${classroomId % 200 + 10}"

    /** What get_classroom_by_user_id adds per classroom: its broadcast terminal, whether it is online,
     * and the master device IP the broadcast server reports for the terminal. */
    fun classroomFields(classroomId: Int): JsonObject {
        val t = terminalOf(classroomId)
        return JsonObject().apply {
            addProperty("IPdevice_id", t.id)
            addProperty("status", if (t.online) 1 else 0)
            addProperty("ip", t.ip)
        }
    }

    /** The terminal of a classroom (created on first use). */
    fun terminalOf(classroomId: Int, name: String? = null): Terminal =
        terminals.values.firstOrNull { it.classroomId == classroomId }
            ?: Terminal(terminalIdOf(classroomId), classroomId, name ?: "教室${classroomId}广播", deviceIpOf(classroomId))
                .also { terminals[it.id] = it }

    /** Task a terminal runs, if any. */
    fun taskOf(terminalId: Int): Task? = tasks.lastOrNull { terminalId in it.terminals }

    // ---------------------------------------------------------------- install

    fun install(s: StandInServer) {
        is88 = false
        transcodeMs = 0L
        terminals.clear(); media.clear(); tasks.clear(); wsTokens.clear()
        nextMediaId.set(100)
        udpFrames.clear(); udpLast.clear()
        seed(s)
        LoginEndpoints.classroomFields.add { id -> classroomFields(id) }

        installHttp(s)
        installWs(s, false)
        installWs(s, true)
    }

    private fun seed(s: StandInServer) {
        s.accounts.values.forEach { acc -> acc.classrooms.forEach { (id, name) -> terminalOf(id, "${name}广播") } }
        terminals[PLAYGROUND_TERMINAL] = Terminal(PLAYGROUND_TERMINAL, -1, "操场广播", "127.0.0.9")
        media.add(Media(1, "校园铃声", "上课铃.mp3", 20))
        media.add(Media(2, "校园铃声", "下课铃.mp3", 20))
        media.add(Media(3, "英语听力", "Unit 1 听力.mp3", 180))
        media.add(Media(4, "英语听力", "Unit 2 听力.mp3", 200))
        media.add(Media(5, "眼保健操", "眼保健操.mp3", 300))
        tasks.add(Task("task-playground", "课间音乐", 15, mutableListOf(PLAYGROUND_TERMINAL), 60, 3, 1,
            musicIds = listOf(5), playMode = "normal_mode", globalTask = 1))
    }

    // ---------------------------------------------------------------- HTTP

    private fun installHttp(s: StandInServer) {
        s.http("/api/educontrol/ip") { _ ->
            if (is88) s.ok(JsonObject().apply { addProperty("ip", s.host); addProperty("type", "88") })
            else s.ok(s.host)
        }
        s.http("/api/educontrol/iptoken") { _ -> s.ok("ms-token-" + UUID.randomUUID().toString().take(8)) }
        s.http("/api/educontrol/ipwebsocketpassword") { _ -> s.ok(JsonObject().apply { addProperty("password", PASSWORD) }) }

        s.http("/api/educontrol/ipmusiclist") { _ ->
            val groups = JsonArray()
            media.map { it.group }.distinct().forEach { g ->
                groups.add(JsonObject().apply {
                    addProperty("name", g)
                    add("children", JsonArray().apply {
                        media.filter { it.group == g }.forEach { m ->
                            add(JsonObject().apply { addProperty("id", m.id); addProperty("name", m.name) })
                        }
                    })
                })
            }
            s.ok(JsonObject().apply { add("data", groups) })
        }

        s.http("/api/educontrol/getIpmusic") { req ->
            val short = req.intParam("is_short")
            val list = media.filter { short == null || short == 0 || it.seconds <= 600 }
            val index = (req.intParam("page_index") ?: 1).coerceAtLeast(1)
            val size = (req.intParam("page_size") ?: 20).coerceAtLeast(1)
            val page = list.drop((index - 1) * size).take(size)
            s.ok(JsonObject().apply {
                add("data", JsonArray().apply {
                    page.forEach { m ->
                        add(JsonObject().apply {
                            addProperty("id", m.id)
                            addProperty("name", m.name)
                            addProperty("status", if (System.currentTimeMillis() - m.addedAt >= transcodeMs || m.path == null) 2 else 1)
                            addProperty("relative_path", m.path ?: "/media/${m.id}.mp3")
                            addProperty("length", m.seconds)
                            addProperty("medias_type", 1)
                        })
                    }
                })
                addProperty("data_sum", list.size)
                addProperty("page_index", index)
                addProperty("page_size", size)
            })
        }

        // An uploaded file joins the library ("我的上传"); a name already there is refused.
        s.http("/api/educontrol/ipmedia", "POST") { req ->
            val path = req.param("path") ?: return@http s.fail(400, "缺少文件路径")
            val name = req.param("name")?.takeIf { it.isNotEmpty() } ?: path.substringAfterLast('/')
            val fileName = if (name.contains('.')) name else "$name.${path.substringAfterLast('.', "mp3")}"
            if (media.any { it.name == fileName }) return@http s.ok("", "文件已存在")
            val m = Media(nextMediaId.incrementAndGet(), "我的上传", fileName, 60, path)
            media.add(m)
            s.ok(m.id)
        }

        s.http("/api/educontrol/ipmediaplay", "POST") { req ->
            val user = LoginEndpoints.account(s, req)?.id ?: 0
            val json = req.data
            val ids: List<Int>; val terms: List<Int>; val volume: Int; val times: Int; val name: String?; val mode: String?
            if (json != null) {
                ids = ints(json.get("id")); terms = ints(json.get("terminal_id"))
                volume = json.get("volume")?.asInt ?: 50; times = 1
                name = json.get("task_name")?.asString; mode = json.get("play_mode")?.asString
            } else {
                ids = formAll(req, "id").mapNotNull { it.toIntOrNull() }
                terms = formAll(req, "terminalId").mapNotNull { it.toIntOrNull() }
                volume = req.intParam("volume") ?: 50; times = req.intParam("repeatTime") ?: 1
                name = null; mode = null
            }
            val music = ids.mapNotNull { id -> media.firstOrNull { it.id == id } }
            if (music.isEmpty()) return@http s.fail(400, "媒体不存在")
            checkTerminals(s, terms)?.let { return@http it }
            val task = Task(UUID.randomUUID().toString(), name ?: music[0].name.substringBeforeLast('.'), 15,
                terms.toMutableList(), volume, times, user, musicIds = music.map { it.id }, playMode = mode)
            start(s, task)
            s.ok(task.id)
        }

        s.http("/api/educontrol/ipmediatxt", "POST") { req ->
            val user = LoginEndpoints.account(s, req)?.id ?: 0
            val json = req.data
            val terms: List<Int>; var text: String?; val path: String?; val volume: Int; val times: Int
            val speed: Int?; val name: String?; var title: String
            if (json != null) {
                terms = ints(json.get("terminal_id"))
                text = json.get("txtContent")?.takeIf { !it.isJsonNull }?.asString
                path = json.get("path")?.takeIf { !it.isJsonNull }?.asString
                volume = json.get("volume")?.asInt ?: 50; times = json.get("repeatTime")?.asInt ?: 1
                speed = json.get("speed")?.asInt; name = json.get("task_name")?.asString; title = ""
            } else {
                terms = formAll(req, "terminalId").mapNotNull { it.toIntOrNull() }
                text = req.param("txtContent"); path = req.param("path")
                volume = req.intParam("volume") ?: 50; times = req.intParam("repeatTime") ?: 1
                speed = req.intParam("speed"); name = null; title = req.param("playTitle") ?: ""
            }
            if (text.isNullOrEmpty() && !path.isNullOrEmpty()) {
                val bytes = ResourceStore.files[path] ?: return@http s.fail(400, "文件不存在")
                text = String(bytes, Charsets.UTF_8)
                if (title.isEmpty()) title = path.substringAfterLast('/')
            }
            if (text.isNullOrEmpty()) return@http s.fail(400, "文本内容不能为空")
            if (text.length > 1000) return@http s.fail(400, "文本内容不能超过1000字")
            checkTerminals(s, terms)?.let { return@http it }
            val task = Task(UUID.randomUUID().toString(), name ?: "文本播报", 12, terms.toMutableList(), volume, times,
                user, text = text, playTitle = title, speed = speed)
            start(s, task)
            s.ok(task.id)
        }

        s.http("/api/educontrol/tasktimes") { req ->
            val t = tasks.firstOrNull { it.id == req.param("task_id") } ?: return@http s.fail(400, "任务不存在")
            s.ok(JsonObject().apply {
                addProperty("times", t.times)
                addProperty("currentTimes", t.currentTimes)
                addProperty("playTitle", t.playTitle)
                addProperty("volume", t.volume)
                addProperty("globalTask", t.globalTask)
                addProperty("createId", t.createId)
            })
        }

        s.http("/api/educontrol/txtplaytitle") { req ->
            val t = tasks.firstOrNull { it.id == req.param("task_id") } ?: return@http s.fail(400, "任务不存在")
            s.ok(t.playTitle)
        }

        s.http("/api/educontrol/taskstop", "PUT") { req ->
            val t = tasks.firstOrNull { it.id == (req.param("taskid") ?: req.param("task_id")) }
                ?: return@http s.fail(400, "任务不存在")
            stop(s, t)
            s.ok(true)
        }
    }

    /** Terminals must exist and be online; a missing one is refused. */
    private fun checkTerminals(s: StandInServer, ids: List<Int>): Resp? {
        if (ids.isEmpty()) return s.fail(400, "没有可用的终端")
        ids.forEach { id ->
            val t = terminals[id] ?: return s.fail(400, "终端不存在")
            if (!t.online) return s.fail(400, "终端${t.name}离线")
        }
        return null
    }

    private fun ints(e: com.google.gson.JsonElement?): List<Int> = when {
        e == null || e.isJsonNull -> emptyList()
        e.isJsonArray -> e.asJsonArray.mapNotNull { runCatching { it.asInt }.getOrNull() }
        else -> listOfNotNull(runCatching { e.asInt }.getOrNull())
    }

    /** Every value of a repeated form field (the app sends arrays as data[name]=a&data[name]=b). */
    private fun formAll(req: Req, name: String): List<String> {
        if (!req.contentType.startsWith("application/x-www-form-urlencoded", true)) return emptyList()
        return String(req.body, Charsets.UTF_8).split("&").mapNotNull { pair ->
            val i = pair.indexOf('=')
            if (i < 0) return@mapNotNull null
            val k = java.net.URLDecoder.decode(pair.substring(0, i), "UTF-8")
            if (k == name || k == "data[$name]" || k == "data[$name][]") java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8") else null
        }
    }

    // ---------------------------------------------------------------- task changes (both sockets)

    private fun port(): Int = if (is88) WS_PORT_88 else WS_PORT

    /** A new task takes its terminals over from whatever they ran. */
    fun start(s: StandInServer, task: Task) {
        task.terminals.forEach { id -> taskOf(id)?.let { old -> leave(s, old, id) } }
        tasks.add(task)
        pushTerminalStatus(s, task.terminals)
    }

    fun stop(s: StandInServer, task: Task) {
        if (!tasks.remove(task)) return
        pushEvent(s, "task_stop", JsonObject().apply { addProperty("TaskID", task.id); addProperty("TaskType", task.type) })
        pushTerminalStatus(s, task.terminals)
    }

    /** A terminal leaves a task; a task without terminals stops. */
    private fun leave(s: StandInServer, task: Task, terminalId: Int) {
        task.terminals.remove(terminalId)
        if (task.terminals.isEmpty()) stop(s, task)
    }

    private fun control(s: StandInServer, task: Task, code: String?, value: Int) {
        when (code) {
            "pause" -> task.playStatus = "pause"
            "resume", "play" -> task.playStatus = "play"
            "progress" -> task.position = totalSeconds(task) * 1000.0 * value.coerceIn(0, 100) / 100
            "stop" -> { stop(s, task); return }
        }
        pushEvent(s, "remote_task_status", JsonObject().apply {
            add("RemoteTaskArray", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("TaskID", task.id); addProperty("PlayStatus", task.playStatus)
                    addProperty("Volume", task.volume); addProperty("PlayMode", task.playMode ?: "")
                })
            })
        })
        pushProgress(s, task)
    }

    private fun totalSeconds(t: Task): Int = when (t.type) {
        15 -> media.firstOrNull { it.id == t.musicIds.firstOrNull() }?.seconds ?: 60
        12 -> maxOf(5, (t.text?.length ?: 0) / 4)
        else -> 0
    }

    private fun musicName(t: Task): String = when (t.type) {
        15 -> media.firstOrNull { it.id == t.musicIds.firstOrNull() }?.name ?: t.name
        else -> ""
    }

    fun pushProgress(s: StandInServer, t: Task) {
        pushEvent(s, "remote_task_progress_info", JsonObject().apply {
            add("Report", JsonObject().apply {
                addProperty("TaskID", t.id)
                addProperty("PlayStatus", t.playStatus)
                addProperty("CurrentTime", t.position)
                addProperty("TotalTime", totalSeconds(t) * 1000)
                addProperty("PlayIndex", 0)
                addProperty("MusicName", musicName(t))
            })
        })
    }

    private fun pushTerminalStatus(s: StandInServer, ids: List<Int>) {
        val list = ids.mapNotNull { terminals[it] }
        if (list.isEmpty()) return
        pushEvent(s, "terminal_status", JsonObject().apply { add("EndPointsArray", endPoints(list)) })
    }

    /** Push {EventID, ...} to every client of the current socket. */
    fun pushEvent(s: StandInServer, eventId: String, data: JsonObject) {
        data.addProperty("EventID", eventId)
        s.push(port(), envelope(if (is88) "ms2c_push_msg" else "ls2c_push_msg", data))
    }

    // ---------------------------------------------------------------- WebSocket

    private fun envelope(actioncode: String, data: JsonObject, result: Int = 200, message: String = "success",
                         token: String? = null) = JsonObject().apply {
        addProperty("company", "BL")
        addProperty("actioncode", actioncode)
        addProperty("result", result)
        addProperty("return_message", message)
        addProperty("sign", "")
        addProperty("token", token ?: "")
        add("data", data)
    }

    private fun endPoints(list: Collection<Terminal>): JsonArray = JsonArray().apply {
        list.sortedBy { it.id }.forEach { t ->
            val task = taskOf(t.id)
            val status = when { !t.online -> 0; task != null -> 2; else -> 1 }
            val statusDsp = when (status) { 0 -> "离线"; 2 -> "任务中"; else -> "空闲" }
            if (is88) add(JsonObject().apply {
                add("EndPointInfo", JsonObject().apply {
                    addProperty("ID", t.id); addProperty("IP", t.ip); addProperty("Name", t.name)
                    addProperty("PrimaryKey", "EP${t.id}"); addProperty("RunStatus", status)
                    addProperty("RunStatusDsp", statusDsp); addProperty("CallCode", t.id); addProperty("Brightness", 0)
                })
                add("HardwareFunc", JsonObject().apply {
                    add("EQ", JsonArray().apply { repeat(5) { add(0) } }); addProperty("TimeMode", 0)
                })
                add("TaskInfo", JsonObject().apply {
                    addProperty("ShowInfo", task?.name ?: "")
                    add("TaskID", JsonArray().apply { task?.let { add(it.id) } })
                    add("TaskName", JsonArray().apply { task?.let { add(it.name) } })
                    add("TaskType", JsonArray().apply { task?.let { add(it.type) } })
                    add("TaskTypeDsp", JsonArray().apply { task?.let { add(typeName(it.type)) } })
                })
            }) else add(JsonObject().apply {
                addProperty("EndpointID", t.id); addProperty("EndpointIP", t.ip); addProperty("EndpointName", t.name)
                addProperty("EndpointMac", "00:1A:2B:00:%02X:%02X".format(t.id / 256, t.id % 256))
                addProperty("Status", status); addProperty("StatusDsp", statusDsp)
                addProperty("TaskID", task?.id ?: ""); addProperty("TaskName", task?.name ?: "")
                addProperty("TaskType", task?.type ?: 0); addProperty("TaskTypeName", task?.let { typeName(it.type) } ?: "")
                addProperty("Volume", task?.volume ?: 0)
            })
        }
    }

    private fun taskInfos(): JsonArray = JsonArray().apply {
        tasks.forEach { t ->
            val eps = JsonArray().apply {
                t.terminals.forEach { id ->
                    add(JsonObject().apply {
                        addProperty("EndPointID", id)
                        if (is88) addProperty("EndPointName", terminals[id]?.name ?: "")
                        else addProperty("EndPointPrimaryKey", "EP$id")
                    })
                }
            }
            if (is88) add(JsonObject().apply {
                add("TaskInfo", JsonObject().apply {
                    addProperty("TaskID", t.id); addProperty("TaskName", t.name); addProperty("TaskShowInfo", t.name)
                    addProperty("TaskBeginTime", t.begin); addProperty("TaskStatus", 1); addProperty("RemoteTaskID", 0)
                })
                add("TaskEndPointInfo", JsonObject().apply { add("EndPointList", eps); add("EndPointGroupID", JsonArray()) })
                add("TaskTypeInfo", JsonObject().apply {
                    addProperty("TaskType", t.type); addProperty("TaskTypeName", typeName(t.type))
                    addProperty("SubTaskType", 0); addProperty("SubTaskTypeName", "")
                })
            }) else add(JsonObject().apply {
                addProperty("TaskID", t.id); addProperty("TaskName", t.name); addProperty("TaskShowInfo", t.name)
                addProperty("TaskType", t.type); addProperty("TaskTypeName", typeName(t.type))
                addProperty("TaskStatus", t.playStatus); addProperty("TaskBeginTime", t.begin)
                addProperty("TaskIniatorID", t.createId); addProperty("TaskVolume", t.volume)
                add("EndpointIpList", eps)
            })
        }
    }

    private fun typeName(type: Int) = when (type) { 5 -> "喊话"; 12 -> "文本播报"; 15 -> "音乐播放"; else -> "广播" }

    private fun installWs(s: StandInServer, m: Boolean) {
        val port = if (m) WS_PORT_88 else WS_PORT
        val c = if (m) "c2ms_" else "c2ls_"
        val r = if (m) "ms2c_" else "ls2c_"
        fun tokenOf(call: WsCall) = call.str("token") ?: ""
        fun data(call: WsCall): JsonObject = call.json?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        fun str(d: JsonObject, k: String) = d.get(k)?.takeIf { !it.isJsonNull }?.asString
        fun task(d: JsonObject) = tasks.firstOrNull { it.id == str(d, "TaskID") }
        // A command with a token the login did not hand out is refused (non-88 socket, from 3.7)
        fun on(key: String, reply: String = key.replace(c, r), h: (WsCall) -> Unit) = s.ws(port, key) { call ->
            if (m || !from37(s) || tokenOf(call) in wsTokens) h(call)
            else call.reply(envelope(reply, JsonObject(), 505, "token失效,请重新登录", tokenOf(call)))
        }

        if (!m) s.ws(port, "c2ls_user_login") { call ->
            if (from37(s) && str(data(call), "Password") != PASSWORD)
                return@ws call.reply(envelope("ls2c_user_login", JsonObject(), 401, "密码错误"))
            val token = "ls-token-" + tokenCount.incrementAndGet()
            wsTokens.add(token)
            call.reply(envelope("ls2c_user_login", JsonObject().apply {
                add("UserInfo", JsonObject().apply { addProperty("userID", 1); addProperty("userType", 0); addProperty("userGroupID", 0) })
            }, token = token))
        }

        on(if (m) "begin_c2ms_get_server_terminals_status" else "c2ls_get_server_terminals_status") { call ->
            call.reply(envelope(if (m) "begin_ms2c_get_server_terminals_status" else "ls2c_get_server_terminals_status",
                JsonObject().apply { add("EndPointsArray", endPoints(terminals.values)) }, token = tokenOf(call)))
        }
        on(if (m) "begin_c2ms_get_task_status" else "c2ls_get_task_status") { call ->
            call.reply(envelope(if (m) "begin_ms2c_get_task_status" else "ls2c_get_task_status",
                JsonObject().apply { add("TaskInfoArray", taskInfos()) }, token = tokenOf(call)))
        }
        on("${c}get_execute_remote_task") { call ->
            call.reply(envelope("${r}get_execute_remote_task", JsonObject().apply { add("TaskInfoArray", taskInfos()) },
                token = tokenOf(call)))
        }
        // Subscribing to a task: the answer, then its progress
        on("${c}subscribe_remote_task") { call ->
            val t = task(data(call))
            call.reply(envelope("${r}subscribe_remote_task", JsonObject().apply { addProperty("TaskID", str(data(call), "TaskID")) },
                if (t == null) 400 else 200, if (t == null) "任务不存在" else "success", tokenOf(call)))
            t?.let { pushProgress(s, it) }
        }
        on(if (m) "c2ms_control_task" else "c2ls_control_remote_task") { call ->
            val d = data(call)
            val t = task(d) ?: return@on
            control(s, t, str(d, "ControlCode"), d.get("ControlValue")?.takeIf { !it.isJsonNull }?.asInt ?: -1)
        }
        on("${c}stop_task") { call ->
            val d = data(call)
            val t = task(d)
            if (m) call.reply(envelope("ms2c_stop_task", JsonObject().apply { addProperty("TaskID", str(d, "TaskID")) },
                if (t == null) 400 else 200, if (t == null) "任务不存在" else "success", tokenOf(call)))
            t?.let { stop(s, it) }
        }
        on(if (m) "run_c2ms_remove_terminals_from_task" else "c2ls_remove_terminals_from_task") { call ->
            val d = data(call)
            val t = task(d)
            val ids = str(d, "EndPointsList").orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
            if (t != null) {
                ids.filter { it in t.terminals }.forEach { leave(s, t, it) }
                pushTerminalStatus(s, ids)
            }
            call.reply(envelope(if (m) "run_ms2c_remove_terminals_from_task" else "ls2c_remove_terminals_from_task",
                JsonObject().apply { addProperty("TaskID", str(d, "TaskID")) },
                if (t == null) 400 else 200, if (t == null) "任务不存在" else "success", tokenOf(call)))
        }

        if (!m) {
            // Talkback (phone's microphone) to terminals: EndPointsList "id,id", HashKey "ip:port"
            on("c2ls_mobile_app_boradcast", "ls2c_mobile_phone_boradcast") { call ->
                val d = data(call)
                val ids = str(d, "EndPointsList").orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
                val refused = talkRefused(ids)
                if (refused == null) {
                    ensureUdp(s)
                    start(s, Task(str(d, "TaskID") ?: UUID.randomUUID().toString(), str(d, "TaskName").orEmpty().ifEmpty { "喊话" },
                        5, ids.toMutableList(), d.get("Volume")?.asInt ?: 50, 1, 0, hashKey = str(d, "HashKey")))
                }
                call.reply(envelope("ls2c_mobile_phone_boradcast", JsonObject().apply {
                    addProperty("TaskID", str(d, "TaskID")); addProperty("TaskType", 5)
                }, if (refused == null) 200 else 400, refused ?: "success", tokenOf(call)))
            }
        } else {
            // Tasks the 88 server creates from the socket: 5 talkback, 12 text (TTS), 15 music
            s.ws(port, "begin_c2ms_create_server_task") { call ->
                val d = data(call)
                val type = d.get("TaskType")?.asInt ?: 0
                val p = d.get("TaskProp")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                val ids = ints(p.get("EndPointList"))
                val id = str(d, "TaskID") ?: UUID.randomUUID().toString()
                val volume = p.get("Volume")?.asInt ?: 50
                val name = str(p, "TaskName").orEmpty()
                val user = d.get("UserID")?.asInt ?: 0
                var refused = if (type == 5) talkRefused(ids) else checkIds(ids)
                val task = when (type) {
                    5 -> Task(id, name.ifEmpty { "喊话" }, 5, ids.toMutableList(), volume, 1, user, hashKey = str(p, "HashKey"))
                    12 -> {
                        val text = str(p, "TextContent").orEmpty()
                        if (refused == null && text.isEmpty()) refused = "文本内容不能为空"
                        Task(id, name.ifEmpty { "文本播报" }, 12, ids.toMutableList(), volume, maxOf(1, p.get("RepeatTime")?.asInt ?: 1),
                            user, text = text, speed = p.get("TTSSpeed")?.asInt)
                    }
                    15 -> {
                        val music = ints(p.get("MusicIDs")).filter { mid -> media.any { it.id == mid } }
                        if (refused == null && music.isEmpty()) refused = "媒体不存在"
                        Task(id, name.ifEmpty { "音乐播放" }, 15, ids.toMutableList(), volume, 1, user, musicIds = music,
                            playMode = str(p, "PlayMode"))
                    }
                    else -> { if (refused == null) refused = "不支持的任务类型"; null }
                }
                if (refused == null && task != null) {
                    if (type == 5) ensureUdp(s)
                    start(s, task)
                }
                call.reply(envelope("begin_ms2c_create_server_task", JsonObject().apply {
                    addProperty("TaskID", id); addProperty("TaskType", type)
                }, if (refused == null) 200 else 400, refused ?: "success", tokenOf(call)))
            }
            s.ws(port, "c2ms_get_tts_engine_info") { call ->
                call.reply(envelope("ms2c_get_tts_engine_info", JsonObject().apply {
                    add("TTSEngineInfo", JsonArray().apply {
                        add(JsonObject().apply { addProperty("EngineIndex", 0); addProperty("EngineName", "xiaoyan") })
                    })
                }, token = tokenOf(call)))
            }
        }
    }

    private fun checkIds(ids: List<Int>): String? {
        if (ids.isEmpty()) return "没有可用的终端"
        ids.forEach { id ->
            val t = terminals[id] ?: return "终端不存在"
            if (!t.online) return "终端${t.name}离线"
        }
        return null
    }

    /** Talkback needs existing, online terminals; it takes them over from a running task (the app
     * asks the user first when a terminal is busy). */
    private fun talkRefused(ids: List<Int>): String? = checkIds(ids)

    // ---------------------------------------------------------------- talkback audio (UDP)

    /** Audio datagrams received per UDP port (51340, 8808) since the last reset. */
    val udpFrames = ConcurrentHashMap<Int, AtomicInteger>()

    /** The last datagram received per UDP port. */
    val udpLast = ConcurrentHashMap<Int, ByteArray>()

    fun framesOn(port: Int): Int = udpFrames[port]?.get() ?: 0

    @Volatile private var udpSockets: List<java.net.DatagramSocket> = emptyList()
    @Volatile private var udpHost: String? = null

    /** Binds both talkback UDP ports on the server's host (once per host); like the sockets of
     * StandInServer, a bind from another class loader in this JVM takes the ports over. */
    @Synchronized
    fun ensureUdp(s: StandInServer) {
        if (udpHost == s.host && udpSockets.all { !it.isClosed }) return
        val props = System.getProperties()
        synchronized(props) {
            (props["standin.broadcast.udp.stop"] as? Runnable)?.run()
            val sockets = listOf(UDP_PORT, UDP_PORT_88).map { p ->
                java.net.DatagramSocket(null).apply {
                    reuseAddress = true
                    bind(java.net.InetSocketAddress(s.host, p))
                }
            }
            sockets.forEach { sock ->
                Thread({
                    val buf = ByteArray(4096)
                    while (!sock.isClosed) {
                        val packet = java.net.DatagramPacket(buf, buf.size)
                        try { sock.receive(packet) } catch (e: Exception) { break }
                        udpFrames.getOrPut(sock.localPort) { AtomicInteger() }.incrementAndGet()
                        udpLast[sock.localPort] = packet.data.copyOf(packet.length)
                    }
                }, "standin-udp-${sock.localPort}").apply { isDaemon = true }.start()
            }
            udpSockets = sockets
            udpHost = s.host
            props["standin.broadcast.udp.stop"] = Runnable { sockets.forEach { runCatching { it.close() } } }
        }
    }
}
