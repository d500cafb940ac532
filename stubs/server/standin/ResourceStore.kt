// Stand-in for the classroom-control server's resource library: the in-memory store behind
// ResourceEndpoints (resources, their stored files, per-user pins and unfinished chunked uploads).
package standin

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import java.util.zip.Deflater

object ResourceStore {

    /** One resource of the library. `authority` 1 = public, 0 = only its owner's. */
    class Res(
        val id: Int,
        var name: String,
        var postfix: String,
        var path: String,
        val createId: Int,
        val ownerName: String,
        var authority: Int,
        var fileType: Int = ResourceStore.typeOf(postfix),
        var transformStatus: Int = if (postfix.equals("pdf", true)) 1 else 0,
        var gradeId: Int = 0,
        var subjectId: Int = 0,
        var category: String = "",
        var password: String = "",
        var isShort: Int = 0,
        val createTime: Long = System.currentTimeMillis(),
    ) {
        val bytes: ByteArray? get() = ResourceStore.files[path]
        val size: Long get() = bytes?.size?.toLong() ?: 0L
    }

    /** Every resource, oldest first. */
    val resources: MutableList<Res> = CopyOnWriteArrayList()

    /** Stored files by the path the server gave them ("/uploads/<identifier>/<name>"). */
    val files = ConcurrentHashMap<String, ByteArray>()

    /** Pins: user id -> (resource id -> pin record id). */
    val pins = ConcurrentHashMap<Int, ConcurrentHashMap<Int, Int>>()

    /** Chunks of unfinished uploads: identifier -> (chunkNumber -> bytes). */
    val chunks = ConcurrentHashMap<String, ConcurrentHashMap<Int, ByteArray>>()

    private val nextId = AtomicInteger(1)
    private val nextPin = AtomicInteger(1)

    fun clear() {
        resources.clear(); files.clear(); pins.clear(); chunks.clear()
        nextId.set(1); nextPin.set(1)
    }

    fun find(id: Int?): Res? = resources.firstOrNull { it.id == id }

    /** Adds a resource whose bytes are stored under a new path. */
    fun add(name: String, postfix: String, bytes: ByteArray, createId: Int, ownerName: String, authority: Int): Res {
        val id = nextId.getAndIncrement()
        val path = "/uploads/res$id/" + fileName(name, postfix)
        files[path] = bytes
        return Res(id, name, postfix, path, createId, ownerName, authority).also { resources.add(it) }
    }

    /** Adds a resource for a file an upload already stored under `path`. */
    fun addStored(name: String, postfix: String, path: String, createId: Int, ownerName: String, authority: Int): Res =
        Res(nextId.getAndIncrement(), name, postfix, path, createId, ownerName, authority).also { resources.add(it) }

    fun isPinned(userId: Int, resId: Int) = pins[userId]?.containsKey(resId) == true

    /** Pins or unpins; returns true when the resource is pinned afterwards. */
    fun togglePin(userId: Int, resId: Int): Boolean {
        val mine = pins.getOrPut(userId) { ConcurrentHashMap() }
        return if (mine.remove(resId) != null) false else { mine[resId] = nextPin.getAndIncrement(); true }
    }

    /** Stores one chunk; when all `totalChunks` are there, joins them in order, stores the file
     * and returns its path (null while chunks are missing). */
    fun putChunk(identifier: String, chunkNumber: Int, totalChunks: Int, bytes: ByteArray, fileName: String): String? {
        val got = chunks.getOrPut(identifier) { ConcurrentHashMap() }
        got[chunkNumber] = bytes
        if ((1..totalChunks).any { !got.containsKey(it) }) return null
        val out = ByteArrayOutputStream()
        for (n in 1..totalChunks) out.write(got[n]!!)
        chunks.remove(identifier)
        val path = "/uploads/$identifier/$fileName"
        files[path] = out.toByteArray()
        return path
    }

    /** The bean the app's ResourceBean reads, as seen by `userId`. */
    fun bean(r: Res, userId: Int?): JsonObject = JsonObject().apply {
        addProperty("id", r.id)
        addProperty("create_id", r.createId)
        addProperty("file_type", r.fileType)
        addProperty("filesize", r.size)
        addProperty("have_password", r.password.isNotEmpty())
        addProperty("password", r.password)
        addProperty("personaltop_id", userId?.let { pins[it]?.get(r.id)?.toString() } ?: "")
        addProperty("transform_status", r.transformStatus)
        addProperty("status", 1)
        addProperty("short", r.isShort)
        addProperty("name", r.name)
        addProperty("postfix", r.postfix)
        addProperty("path", r.path)
        addProperty("picture", if (r.fileType == 3) r.path else "")
        addProperty("profile", "")
        addProperty("create_time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date(r.createTime)))
        addProperty("comment", "")
        addProperty("u_name", r.ownerName)
        addProperty("u_avatar_path", "")
        addProperty("category", r.category)
        addProperty("authority", r.authority)
        addProperty("grade_id", r.gradeId)
        addProperty("subject_id", r.subjectId)
    }

    /** The server's file types: 1 document, 3 picture, 5 audio, 6 video, 8 other. */
    fun typeOf(postfix: String): Int = when (postfix.lowercase(Locale.ROOT)) {
        "pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx" -> 1
        "jpg", "jpeg", "png", "gif", "bmp", "webp" -> 3
        "mp3", "wav", "aac", "m4a", "wma", "flac", "amr" -> 5
        "mp4", "avi", "mov", "mkv", "flv", "wmv", "3gp" -> 6
        else -> 8
    }

    fun fileName(name: String, postfix: String) = if (postfix.isEmpty()) name else "$name.$postfix"

    // ------------------------------------------------------------- files made for the seed/tests

    /** A valid one-page PDF showing `text` (ASCII). */
    fun pdf(text: String): ByteArray {
        val content = "BT /F1 24 Tf 72 720 Td (${text.replace("(", "").replace(")", "")}) Tj ET"
        val objs = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = ArrayList<Int>()
        objs.forEachIndexed { i, o -> offsets.add(sb.length); sb.append("${i + 1} 0 obj\n$o\nendobj\n") }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

    /** A solid-colour RGB PNG of w x h. */
    fun png(w: Int, h: Int, rgb: Int): ByteArray {
        val raw = ByteArrayOutputStream()
        repeat(h) {
            raw.write(0)
            repeat(w) { raw.write((rgb shr 16) and 255); raw.write((rgb shr 8) and 255); raw.write(rgb and 255) }
        }
        val deflater = Deflater(); deflater.setInput(raw.toByteArray()); deflater.finish()
        val z = ByteArrayOutputStream(); val buf = ByteArray(4096)
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf))
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
            out.write(int(data.size))
            val td = type.toByteArray(Charsets.ISO_8859_1) + data
            out.write(td)
            val crc = CRC32(); crc.update(td); out.write(int(crc.value.toInt()))
        }
        val ihdr = ByteArrayOutputStream().apply {
            fun int(v: Int) = write(byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte()))
            int(w); int(h); write(8); write(2); write(0); write(0); write(0)
        }.toByteArray()
        chunk("IHDR", ihdr); chunk("IDAT", z.toByteArray()); chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
