// Stand-in for the classroom-control server's video and live data (in memory): the teachers'
// videos, the recorders (live broadcasts / class monitors), phone live broadcasts, pins and who is
// in which live room. Filled by the video area; VideoEndpoints serves it.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object VideoStore {

    /** A recorded video of a teacher. durationSec is what its file reports (X-Content-Duration). */
    class Video(
        val id: Int,
        val name: String,
        val userId: Int,
        val userName: String,
        val gradeName: String,
        val subjectName: String,
        /** "" when the video is not protected. */
        val password: String = "",
        /** false: transcoding failed, the app shows that and plays nothing. */
        val transformed: Boolean = true,
        val durationSec: Int = 120,
    ) {
        val filePath get() = "/video/file/$id.mp4"
        val thumbPath get() = "/video/thumb/$id.png"
        /** Its file's content, served at [filePath] and by resourcedownload (type 0). */
        val bytes get() = "standin-mp4-$id".toByteArray()
    }

    /** A recorder (a classroom camera pushing a live stream), or a phone live broadcast. */
    class Recorder(
        val id: Int,
        val name: String,
        val createName: String,
        /** Classroom it films (class monitoring, get_recorder_by_classroom); 0 for none. */
        val classroomId: Int,
        /** 3, 4: added by hand; otherwise pushed by the recording host. */
        val type: Int,
        val createTime: String,
        /** Owner of a phone live broadcast (0 for a recorder). */
        val userId: Int = 0,
    ) {
        val streamPath get() = "/live/r$id"
        val picturePath get() = "/video/recorder/$id.png"
    }

    val videos: MutableList<Video> = CopyOnWriteArrayList()
    val recorders: MutableList<Recorder> = CopyOnWriteArrayList()

    /** Pins of each user: user id -> video ids (type 0) and live ids (type 2). */
    val videoPins = ConcurrentHashMap<Int, MutableSet<Int>>()
    val livePins = ConcurrentHashMap<Int, MutableSet<Int>>()

    /** Who is in a live room: room (recorder) id -> user id -> the connection that joined. */
    val rooms = ConcurrentHashMap<Int, ConcurrentHashMap<Int, WsConn>>()

    private val nextVideoId = AtomicInteger(1)
    private val nextRecorderId = AtomicInteger(1)

    fun clear() {
        videos.clear(); recorders.clear(); videoPins.clear(); livePins.clear(); rooms.clear()
        nextVideoId.set(1); nextRecorderId.set(1)
    }

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())

    fun addVideo(name: String, userId: Int, userName: String, grade: String = "七年级", subject: String = "数学",
                 password: String = "", transformed: Boolean = true, durationSec: Int = 120): Video =
        Video(nextVideoId.getAndIncrement(), name, userId, userName, grade, subject, password, transformed, durationSec)
            .also { videos.add(it) }

    fun addRecorder(name: String, createName: String, classroomId: Int, type: Int = 1, userId: Int = 0): Recorder =
        Recorder(nextRecorderId.getAndIncrement(), name, createName, classroomId, type, now(), userId)
            .also { recorders.add(it) }

    fun video(id: Int?) = videos.firstOrNull { it.id == id }
    fun recorder(id: Int?) = recorders.firstOrNull { it.id == id }

    /** The user's phone live broadcast, if one is open. */
    fun phoneLiveOf(userId: Int) = recorders.firstOrNull { it.userId == userId && it.userId != 0 }

    /** Toggles a pin; true when it is pinned now. */
    fun togglePin(pins: ConcurrentHashMap<Int, MutableSet<Int>>, userId: Int, id: Int): Boolean {
        val set = pins.getOrPut(userId) { ConcurrentHashMap.newKeySet() }
        return if (set.remove(id)) false else { set.add(id); true }
    }

    /** Users in a room whose connection is still open. */
    fun onlineCount(roomId: Int): Int = rooms[roomId]?.values?.count { it.isOpen } ?: 0

    fun streamUrl(r: Recorder) = "rtmp://${VideoIngest.host}:${VideoIngest.port}${r.streamPath}"

    // ----------------------------------------------------------------------------- JSON

    /** VideoListBean. */
    fun videoJson(v: Video, userId: Int?): JsonObject = JsonObject().apply {
        val pinned = userId != null && videoPins[userId]?.contains(v.id) == true
        addProperty("id", v.id)
        addProperty("video_name", v.name)
        addProperty("user_name", v.userName)
        addProperty("grade_name", v.gradeName)
        addProperty("subject_name", v.subjectName)
        addProperty("source_url", "http://${StandInServer.host}")
        addProperty("thumbnail_picture", v.thumbPath)
        addProperty("rtmp_url", "http://${StandInServer.host}${v.filePath}")
        addProperty("have_password", v.password.isNotEmpty())
        addProperty("password", v.password)
        addProperty("transform_status", v.transformed)
        addProperty("personaltop_id", if (pinned) v.id.toString() else "")
    }

    /** LiveBroadcastListBean. */
    fun recorderJson(r: Recorder, userId: Int?): JsonObject = JsonObject().apply {
        val pinned = userId != null && livePins[userId]?.contains(r.id) == true
        addProperty("id", r.id)
        addProperty("name", r.name)
        addProperty("picture", r.picturePath)
        addProperty("play_url", streamUrl(r))
        addProperty("rtmp_url", streamUrl(r))
        addProperty("stream_addr", streamUrl(r))
        addProperty("personaltop_id", if (pinned) r.id.toString() else "")
        addProperty("create_name", r.createName)
        addProperty("create_time", r.createTime)
        addProperty("online_nums", onlineCount(r.id))
        addProperty("type", r.type)
        addProperty("status", 1)
    }

    /** The class monitors (recorders) of a classroom. */
    fun monitorsOf(classroomId: Int, userId: Int? = null): JsonArray = JsonArray().apply {
        recorders.filter { it.classroomId == classroomId && it.classroomId != 0 }.forEach { add(recorderJson(it, userId)) }
    }

    /** Default data: each teacher's videos (one protected, one whose transcoding failed) and the
     * classrooms' recorders. */
    fun seed() {
        addVideo("一元一次方程", 2, "张老师", "七年级", "数学", durationSec = 125)
        addVideo("光的折射", 2, "张老师", "八年级", "物理", password = "1234", durationSec = 90)
        addVideo("古诗两首", 2, "张老师", "七年级", "语文", transformed = false)
        addVideo("校运会开幕式", 1, "管理员", "", "", durationSec = 300)
        addRecorder("101教室 教师机位", "管理员", 1)
        addRecorder("101教室 学生机位", "管理员", 1)
        addRecorder("102教室 全景", "管理员", 2)
        addRecorder("报告厅 主会场", "管理员", 3, type = 3)
    }
}
