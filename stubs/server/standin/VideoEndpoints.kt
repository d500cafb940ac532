// Stand-in for the classroom-control server's videos and live classes (video, recorder, live chat on 7373) endpoints (filled by the video area).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Videos and live broadcasts over VideoStore (in memory):
 *  - GET  /api/video/video_list              the user's videos (pinned first)
 *  - POST /api/video/video_personal_top      type 0 (video) and 2 (live) pins, through
 *                                              ResourceEndpoints.otherTop (the path is theirs)
 *  - GET  /api/recorder/recorder_list        live broadcasts: recorders and open phone lives (pinned first)
 *  - POST /api/recorder/mobileliving         name: opens the user's phone live broadcast
 *  - GET  /api/recorder/mobileliving         {"code":200,"data":{id,name,create_time,stream_addr}},
 *                                              or "data":[] when the user has none (closed/deleted)
 *  - DELETE /api/recorder/mobileliving       id: closes it
 *  - GET  /api/educontrol/lists              the classroom screens (DLNA renderers) by IP
 *  - GET|HEAD /video/file/<id>.mp4, /video/thumb/<id>.png, /video/recorder/<id>.png
 *  - WebSocket 7373: live room join/leave: {"race":"livechat","type":"login"|"loginout",uid,room_id}
 *    (server 3.6, login socket) and {"type":"login",uid,room_id} (below 3.6, the live socket:
 *    closing it leaves the room). A room's online_nums counts its members.
 * Also starts the RTMP ingest (VideoIngest) and the classroom's DLNA renderer (VideoDlnaRenderer).
 */
object VideoEndpoints {
    const val LIVE_PORT = 7373

    /** IP of the classroom screen that educontrol/lists names (the renderer's name holds it). */
    @Volatile var screenIp: String = VideoDlnaRenderer.HOST

    fun install(s: StandInServer) {
        VideoIngest.start()
        VideoDlnaRenderer.start()
        VideoStore.clear()
        VideoIngest.reset()
        VideoDlnaRenderer.reset()
        screenIp = VideoDlnaRenderer.HOST
        VideoStore.seed()
        VideoStore.videos.forEach { media(s, it) }

        s.http("/api/video/video_list") { req ->
            val uid = LoginEndpoints.account(s, req)?.id ?: return@http s.fail(505, "token失效,请重新登录")
            val mine = VideoStore.videos.filter { it.userId == uid }
            val pins = VideoStore.videoPins[uid].orEmpty()
            s.ok(JsonArray().apply {
                (mine.filter { it.id in pins } + mine.filter { it.id !in pins }).forEach { add(VideoStore.videoJson(it, uid)) }
            })
        }

        ResourceEndpoints.otherTop = { req -> top(s, req) }

        s.http("/api/recorder/recorder_list") { req ->
            val uid = LoginEndpoints.account(s, req)?.id ?: return@http s.fail(505, "token失效,请重新登录")
            val pins = VideoStore.livePins[uid].orEmpty()
            s.ok(JsonArray().apply {
                VideoStore.recorders.sortedBy { it.id !in pins }.forEach { add(VideoStore.recorderJson(it, uid)) }
            })
        }

        s.http("/api/recorder/mobileliving", "POST") { req ->
            val acc = LoginEndpoints.account(s, req) ?: return@http s.fail(505, "token失效,请重新登录")
            val name = req.param("name").orEmpty().trim()
            if (name.isEmpty()) return@http s.fail(400, "直播名称不能为空")
            if (VideoStore.phoneLiveOf(acc.id) != null) return@http s.fail(400, "已有正在进行的直播")
            val live = VideoStore.addRecorder(name, acc.name, 0, type = 5, userId = acc.id)
            s.ok(JsonObject().apply { addProperty("id", live.id) })
        }
        s.http("/api/recorder/mobileliving", "GET") { req ->
            val acc = LoginEndpoints.account(s, req) ?: return@http s.fail(505, "token失效,请重新登录")
            val live = VideoStore.phoneLiveOf(acc.id)
            s.json(JsonObject().apply {
                addProperty("code", 200)
                addProperty("msg", "success")
                if (live == null) add("data", JsonArray()) else add("data", JsonObject().apply {
                    addProperty("id", live.id)
                    addProperty("name", live.name)
                    addProperty("create_time", live.createTime)
                    addProperty("stream_addr", VideoStore.streamUrl(live))
                })
            })
        }
        s.http("/api/recorder/mobileliving", "DELETE") { req ->
            val acc = LoginEndpoints.account(s, req) ?: return@http s.fail(505, "token失效,请重新登录")
            val live = VideoStore.recorder(req.intParam("id"))
            if (live == null || live.userId != acc.id) return@http s.fail(400, "直播不存在")
            VideoStore.recorders.remove(live)
            VideoStore.rooms.remove(live.id)
            s.ok(JsonObject().apply { addProperty("id", live.id) })
        }

        s.http("/api/educontrol/lists") { _ ->
            s.ok(JsonObject().apply {
                add("data", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("ip", screenIp)
                        addProperty("inspection", "101教室大屏")
                        addProperty("rename", "101教室")
                    })
                })
            })
        }

        for (id in 1..20) {
            s.http("/video/recorder/$id.png") { _ -> Resp(200, ResourceStore.png(16, 9, 0x335577), "image/png") }
        }

        s.ws(LIVE_PORT, "livechat:login") { call -> join(call) }
        s.ws(LIVE_PORT, "livechat:loginout") { call ->
            val room = call.str("room_id")?.toIntOrNull() ?: return@ws
            val uid = call.str("uid")?.toIntOrNull() ?: return@ws
            VideoStore.rooms[room]?.remove(uid)
        }
        s.ws(LIVE_PORT, "login") { call -> join(call) }
    }

    /** Serves a video's file (HEAD tells its length) and thumbnail. */
    fun media(s: StandInServer, v: VideoStore.Video) {
        s.http(v.filePath) { _ ->
            Resp(200, v.bytes, "video/mp4", mapOf("X-Content-Duration" to v.durationSec.toString()))
        }
        s.http(v.thumbPath) { _ -> Resp(200, ResourceStore.png(16, 9, 0x557733), "image/png") }
    }

    private fun join(call: WsCall) {
        val room = call.str("room_id")?.toIntOrNull() ?: return
        val uid = call.str("uid")?.toIntOrNull() ?: return
        VideoStore.rooms.getOrPut(room) { java.util.concurrent.ConcurrentHashMap() }[uid] = call.conn
        call.reply(JsonObject().apply {
            addProperty("type", "login")
            addProperty("room_id", room)
            addProperty("online_nums", VideoStore.onlineCount(room))
        })
    }

    /** Pin or unpin a video (type 0) or a live broadcast (type 2). */
    private fun top(s: StandInServer, req: Req): Resp {
        val uid = LoginEndpoints.account(s, req)?.id ?: return ResourceEndpoints.bothFail(505, "token失效,请重新登录")
        val id = req.intParam("res_id")
        val pinned = when (req.intParam("type")) {
            0 -> VideoStore.video(id)?.let { VideoStore.togglePin(VideoStore.videoPins, uid, it.id) }
            2 -> VideoStore.recorder(id)?.let { VideoStore.togglePin(VideoStore.livePins, uid, it.id) }
            else -> return ResourceEndpoints.bothFail(400, "不支持的类型")
        } ?: return ResourceEndpoints.bothFail(400, "不存在")
        return ResourceEndpoints.both(JsonObject().apply { addProperty("id", id) }, if (pinned) "置顶成功" else "取消置顶成功")
    }
}
