// Stand-in for the classroom-control server's resources (list, upload, delete, view) endpoints (filled by the resource area).
package standin

import com.google.gson.JsonObject
import java.util.Locale

/**
 * The resource library over ResourceStore (in memory):
 *  - GET  /api/resource/resource            list: keyword, create_id, page, size, file_type, grade_id,
 *                                             subject_id, is_short, data_type, authority ("1" public)
 *  - POST /api/video/video_personal_top     pin / unpin (type 1 = resource; other types: [otherTop])
 *  - DELETE /api/resource/delete_some_resource   resource_string "id,id,.."
 *  - GET  /api/resource/get_user_resource_size   bytes the user's resources take
 *  - POST /api/resource/res_upload          one chunk (query chunkNumber, totalChunks, identifier,
 *                                             currentChunkSize..., multipart file); the last one
 *                                             assembles the stored file and answers its path
 *  - POST /api/resource/vue_resource        saves a resource for an uploaded path
 *  - GET  /index/resource/resourcedownload, /index/resource/resourcepdfdownload   the file's bytes
 *  - GET  /api/resource/resource_view       addresses of a resource
 *  - GET  <stored path>                     the stored file (pictures, videos the app shows by path)
 */
object ResourceEndpoints {

    /** The seeded public owner (no account: another school's teacher). */
    const val OTHER_TEACHER_ID = 9
    const val OTHER_TEACHER = "王老师"
    const val SECRET = "8888"

    /** Pins of other kinds (type 0 video, 2 live) on the shared pin path: set by the video area. */
    @Volatile var otherTop: ((Req) -> Resp)? = null

    /** The last account seen with a token: the old request stack sends no token header. */
    @Volatile private var lastUserId: Int? = null

    fun install(s: StandInServer) {
        ResourceStore.clear()
        lastUserId = null
        seed(s)

        s.http("/api/resource/resource") { req -> list(s, req) }

        s.http("/api/video/video_personal_top") { req ->
            if (req.intParam("type") != 1) return@http otherTop?.invoke(req) ?: bothFail(400, "不支持的类型")
            val res = ResourceStore.find(req.intParam("res_id")) ?: return@http bothFail(400, "资源不存在")
            val uid = userId(s, req) ?: return@http bothFail(505, "token失效,请重新登录")
            val pinned = ResourceStore.togglePin(uid, res.id)
            both(null, if (pinned) "置顶成功" else "取消置顶成功")
        }

        s.http("/api/resource/delete_some_resource") { req ->
            val ids = req.param("resource_string").orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
            val uid = userId(s, req)
            val found = ids.mapNotNull { ResourceStore.find(it) }
            if (found.isEmpty()) return@http bothFail(400, "资源不存在")
            if (uid != null && found.any { it.createId != uid }) return@http bothFail(403, "只能删除自己的资源")
            found.forEach { r ->
                ResourceStore.resources.remove(r)
                ResourceStore.files.remove(r.path)
                ResourceStore.pins.values.forEach { it.remove(r.id) }
            }
            both(null, "删除成功")
        }

        s.http("/api/resource/get_user_resource_size") { req ->
            val uid = userId(s, req)
            both(ResourceStore.resources.filter { it.createId == uid }.sumOf { it.size }.toDouble())
        }

        s.http("/api/resource/res_upload", "POST") { req -> upload(s, req) }

        s.http("/api/resource/vue_resource", "POST") { req ->
            val acc = account(s, req) ?: return@http s.fail(505, "token失效,请重新登录")
            val path = req.param("path").orEmpty()
            if (!ResourceStore.files.containsKey(path)) return@http s.fail(400, "文件不存在")
            val r = ResourceStore.addStored(req.param("name").orEmpty(), req.param("postfix").orEmpty(), path,
                acc.id, acc.name, req.intParam("authority") ?: 0)
            serve(s, r.path)
            s.ok(JsonObject().apply { addProperty("id", r.id) }, "上传成功")
        }

        s.http("/index/resource/resourcedownload") { req ->
            // type 0: a video's file (saving a video to the album), type 1: a resource
            if (req.intParam("type") == 0) return@http VideoStore.video(req.intParam("id"))
                ?.let { file(it.bytes, "mp4", it.name + ".mp4") } ?: Resp(404, "not found", "text/plain")
            val r = ResourceStore.find(req.intParam("id")) ?: return@http Resp(404, "not found", "text/plain")
            file(r.bytes ?: return@http Resp(404, "not found", "text/plain"), r.postfix, ResourceStore.fileName(r.name, r.postfix))
        }

        // The PDF a document was turned into: the stand-in turns nothing, a PDF is its own.
        s.http("/index/resource/resourcepdfdownload") { req ->
            val r = ResourceStore.find(req.intParam("id")) ?: return@http Resp(404, "not found", "text/plain")
            if (r.fileType != 1 || r.transformStatus != 1) return@http Resp(404, "not transformed", "text/plain")
            file(r.bytes ?: return@http Resp(404, "not found", "text/plain"), "pdf", r.name + ".pdf")
        }

        s.http("/api/resource/resource_view") { req ->
            val r = ResourceStore.find(req.intParam("id")) ?: return@http s.fail(400, "资源不存在")
            s.ok(JsonObject().apply {
                addProperty("code", 200)
                addProperty("file_type", r.fileType)
                addProperty("src", r.path)
                addProperty("mp4url", if (r.fileType == 6) r.path else "")
                addProperty("mp4name", if (r.fileType == 6) r.name else "")
                addProperty("mp3url", if (r.fileType == 5) r.path else "")
                addProperty("mp3name", if (r.fileType == 5) r.name else "")
                addProperty("rtmpurl", "")
                addProperty("app_play_url", "")
                addProperty("hls_url", "")
                addProperty("transform_status", if (r.fileType == 5 || r.fileType == 6) 2 else r.transformStatus)
            })
        }
    }

    // ----------------------------------------------------------------------------- handlers

    private fun list(s: StandInServer, req: Req): Resp {
        val uid = userId(s, req)
        val keyword = req.param("keyword").orEmpty().trim()
        val createId = req.param("create_id").orEmpty()
        val authority = req.param("authority").orEmpty()
        val types = ids(req.param("file_type"))
        val grades = ids(req.param("grade_id"))
        val subjects = ids(req.param("subject_id"))
        val isShort = req.param("is_short").orEmpty()
        val all = ResourceStore.resources.filter { r ->
            (keyword.isEmpty() || r.name.contains(keyword, true) || r.postfix.contains(keyword, true)) &&
                (createId.isEmpty() || r.createId.toString() == createId) &&
                (authority != "1" || r.authority == 1) &&
                (authority != "0" || createId.isNotEmpty() || r.createId == uid) &&
                (types.isEmpty() || r.fileType in types || (8 in types && r.fileType == 4)) &&
                (grades.isEmpty() || r.gradeId in grades) &&
                (subjects.isEmpty() || r.subjectId in subjects) &&
                (isShort.isEmpty() || r.isShort.toString() == isShort)
        }.sortedWith(compareByDescending<ResourceStore.Res> { uid != null && ResourceStore.isPinned(uid, it.id) }
            .thenByDescending { it.id })
        val page = (req.intParam("page") ?: 1).coerceAtLeast(1)
        val size = (req.intParam("size") ?: all.size).coerceAtLeast(1)
        val from = ((page - 1).toLong() * size).coerceAtMost(all.size.toLong()).toInt()
        val to = (from.toLong() + size).coerceAtMost(all.size.toLong()).toInt()
        return s.ok(all.subList(from, to).map { ResourceStore.bean(it, uid) })
    }

    /** The chunk upload handler (public so a test can wrap it, e.g. to refuse one chunk). */
    fun upload(s: StandInServer, req: Req): Resp {
        val identifier = req.param("identifier")
        val chunkNumber = req.intParam("chunkNumber")
        val totalChunks = req.intParam("totalChunks")
        val part = req.parts.firstOrNull { it.filename != null } ?: req.parts.firstOrNull()
        if (identifier.isNullOrEmpty() || chunkNumber == null || totalChunks == null || part == null ||
            chunkNumber < 1 || chunkNumber > totalChunks) {
            return uploadResp(400, "参数错误", JsonObject().apply { addProperty("status", "0") })
        }
        val expected = req.param("currentChunkSize")?.toLongOrNull()
        if (expected != null && expected != part.bytes.size.toLong()) {
            return uploadResp(400, "分片大小不符", JsonObject().apply { addProperty("status", "0") })
        }
        val fileName = part.filename?.takeIf { it.isNotEmpty() } ?: "file"
        val path = ResourceStore.putChunk(identifier, chunkNumber, totalChunks, part.bytes, fileName)
            ?: return uploadResp(200, "success", JsonObject().apply {
                addProperty("status", "0")
                addProperty("message", "chunk $chunkNumber/$totalChunks")
            })
        serve(s, path)
        val postfix = fileName.substringAfterLast('.', "")
        return uploadResp(200, "success", JsonObject().apply {
            addProperty("status", "1")
            addProperty("file_path", path)
            addProperty("file_name", fileName.substringBeforeLast('.'))
            addProperty("post_fix", postfix)
            addProperty("file_type", ResourceStore.typeOf(postfix))
            addProperty("file_size", ResourceStore.files[path]?.size ?: 0)
        })
    }

    // ----------------------------------------------------------------------------- helpers

    private fun account(s: StandInServer, req: Req): StandInServer.Account? =
        LoginEndpoints.account(s, req)?.also { lastUserId = it.id }

    /** The requesting user: by token, else the last user seen with a token. */
    private fun userId(s: StandInServer, req: Req): Int? = account(s, req)?.id ?: lastUserId

    private fun ids(v: String?): Set<Int> = v.orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()

    /** An answer both request stacks read: {"result",.."data":{"status","data"}} and {"code","msg","status"}. */
    fun both(data: Any?, message: String = "success"): Resp =
        // data never null: the app maps data.data through RxJava, which refuses null
        Resp(200, StandInServer.result(200, message, "success", data ?: JsonObject()).apply {
            addProperty("code", 200); addProperty("msg", message); addProperty("status", "success")
        }.toString())

    fun bothFail(code: Int, message: String): Resp =
        Resp(200, StandInServer.result(code, message, "error", null).apply {
            addProperty("code", code); addProperty("msg", message); addProperty("status", "error")
        }.toString())

    /** The chunk upload's answer (UploadHttpResponse: status, code, msg, data). */
    fun uploadResp(code: Int, msg: String, data: JsonObject = JsonObject()): Resp = Resp(200, JsonObject().apply {
        addProperty("status", if (code == 200) "success" else "error")
        addProperty("code", code)
        addProperty("msg", msg)
        addProperty("result", code)
        addProperty("return_message", msg)
        add("data", data)
    }.toString())

    private fun file(bytes: ByteArray, postfix: String, name: String): Resp {
        val type = when (ResourceStore.typeOf(postfix)) {
            3 -> "image/" + postfix.lowercase(Locale.ROOT).replace("jpg", "jpeg")
            1 -> if (postfix.equals("pdf", true)) "application/pdf" else "application/octet-stream"
            else -> if (postfix.equals("txt", true)) "text/plain; charset=utf-8" else "application/octet-stream"
        }
        return Resp(200, bytes, type, mapOf("Content-Disposition" to "attachment; filename=\"file.$postfix\"",
            "X-File-Name" to java.net.URLEncoder.encode(name, "UTF-8")))
    }

    /** Serves a stored file at its own path (the app shows pictures and plays videos by path). */
    private fun serve(s: StandInServer, path: String) {
        s.http(path, "GET") { _ ->
            val bytes = ResourceStore.files[path] ?: return@http Resp(404, "not found", "text/plain")
            file(bytes, path.substringAfterLast('.', ""), path.substringAfterLast('/'))
        }
    }

    /** Default library: public resources of another teacher, and some of teacher 1001's own. */
    private fun seed(s: StandInServer) {
        fun add(name: String, postfix: String, bytes: ByteArray, ownerId: Int, owner: String, authority: Int,
                grade: Int = 0, subject: Int = 0, password: String = "") {
            val r = ResourceStore.add(name, postfix, bytes, ownerId, owner, authority)
            r.gradeId = grade; r.subjectId = subject; r.password = password
            serve(s, r.path)
        }
        val teacher = s.accounts[LoginEndpoints.TEACHER]
        add("三角形面积", "pdf", ResourceStore.pdf("Triangle area"), OTHER_TEACHER_ID, OTHER_TEACHER, 1, grade = 7, subject = 11)
        add("校园风景", "png", ResourceStore.png(64, 48, 0x3C8DDE), OTHER_TEACHER_ID, OTHER_TEACHER, 1, grade = 8, subject = 20)
        add("课堂笔记", "txt", "课堂笔记：勾股定理 a²+b²=c²\n".toByteArray(Charsets.UTF_8), OTHER_TEACHER_ID, OTHER_TEACHER, 1, grade = 8, subject = 11)
        add("期中试卷", "pdf", ResourceStore.pdf("Midterm exam"), OTHER_TEACHER_ID, OTHER_TEACHER, 1, grade = 9, subject = 10, password = SECRET)
        if (teacher != null) {
            add("我的教案", "pdf", ResourceStore.pdf("Lesson plan"), teacher.id, teacher.name, 1, grade = 7, subject = 11)
            add("板书照片", "png", ResourceStore.png(48, 64, 0xE8A33C), teacher.id, teacher.name, 0, grade = 7, subject = 11)
        }
    }
}
