package com.branevia.futureclassroom.broadcast

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.bean.Classroom
import com.branevia.futureclassroom.mvpmodule.console.ConsoleContract
import com.branevia.futureclassroom.mvpmodule.console.ConsolePresenter
import com.branevia.futureclassroom.mvpmodule.console.server3_5.ConsoleModel3_5
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor.ClassMonitoringActivity
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.waitUntil
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.BroadcastEndpoints
import standin.LoginEndpoints
import standin.StandInServer
import java.lang.reflect.Proxy

/** Room 1 ("101教室") and its broadcast terminal. */
const val ROOM = 1
val ROOM_TERMINAL get() = BroadcastEndpoints.terminalIdOf(ROOM)

val teacherId: Int get() = StandInServer.accounts[LoginEndpoints.TEACHER]!!.id

private fun resetBroadcastState() {
    GlobalData.setEnterAppFromStartUpActivity(true)
    GlobalData.BroadcastInfo.exit()
    GlobalAppBean.isIpConnect = false
    GlobalAppBean.isIpSuccessConnected = false
}

/**
 * Below 3.5: logged in, classroom 1 chosen as the old console does, and the broadcast socket
 * connected the way the old console's presenter does on loading a classroom (getInfo).
 */
fun loginBelow35() {
    TestSession.login(version = "3.4")
    resetBroadcastState()
    GlobalData.currentClassroomID = ROOM
    GlobalData.currentClassroomName = "101教室"
    val view = Proxy.newProxyInstance(
        ConsoleContract.IConsoleView::class.java.classLoader,
        arrayOf(ConsoleContract.IConsoleView::class.java)
    ) { _, _, _ -> null } as ConsoleContract.IConsoleView
    ConsolePresenter(view).getInfo("A0:B1:C2:D3:E4:01")
    waitUntil(15_000, "broadcast socket login") { !GlobalData.BroadcastInfo.broadcastIPToken.isNullOrEmpty() }
}

/**
 * 3.5 and up: logged in, classroom 1 chosen as ConsoleFragment3_5 sets it, and the broadcast
 * socket connected as the console's refresh does (ConsoleModel3_5.getBroadcastIp), in the form
 * the stand-in's api/educontrol/ip answers.
 */
fun login35(is88: Boolean, version: String = StandInServer.DEFAULT_VERSION) {
    TestSession.login(version = version)
    resetBroadcastState()
    BroadcastEndpoints.is88 = is88
    GlobalData.currentClassroom = Classroom().apply {
        id = ROOM; name = "101教室"; broadcast = listOf(ROOM_TERMINAL)
    }
    GlobalData.currentClassroomID = ROOM
    GlobalData.currentClassroomName = "101教室"
    ConsoleModel3_5().getBroadcastIp()
    val port = if (is88) BroadcastEndpoints.WS_PORT_88 else BroadcastEndpoints.WS_PORT
    waitUntil(15_000, "broadcast socket") {
        StandInServer.conns(port).isNotEmpty() && GlobalAppBean.isIpConnect &&
            (is88 || !GlobalData.BroadcastInfo.broadcastIPToken.isNullOrEmpty())
    }
}

/** A music task (media 3, "Unit 1 听力.mp3") the teacher started on [terminals]. */
fun runningMusicTask(vararg terminals: Int, id: String = "task-music"): BroadcastEndpoints.Task =
    BroadcastEndpoints.Task(id, "英语听力", 15, terminals.toMutableList(), 60, 3, teacherId, musicIds = listOf(3))
        .also { BroadcastEndpoints.start(StandInServer, it) }

fun taskById(id: String) = BroadcastEndpoints.tasks.firstOrNull { it.id == id }

/** Class monitor's shout on the room's camera, as the console's monitor button hands it over:
 * started until [udp] gets audio frames for a talk task (type 5) on the room's terminal, then
 * stopped. Returns the monitor screen. */
fun shoutFromClassMonitor(udp: Int): ClassMonitoringActivity {
    microphone()
    ClassMonitoringActivity.availableClassMonitorList = arrayListOf(LiveBroadcastListBean().apply {
        id = 1; name = "101教室"; play_url = "rtmp://${StandInServer.host}/live/101"
    })
    val monitor = open(ClassMonitoringActivity::class.java)
    monitor.findViewById<View>(R.id.tv_start).performClick()
    waitUntil(10_000, "audio frames") { BroadcastEndpoints.framesOn(udp) >= 5 }
    val task = BroadcastEndpoints.taskOf(ROOM_TERMINAL)!!
    assertEquals(5, task.type)
    monitor.findViewById<View>(R.id.tv_start).performClick()
    waitUntil(10_000, "shout stopped") { taskById(task.id) == null }
    return monitor
}

fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
    (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get()

/** The first fragment of [cls] anywhere in the activity's fragment tree, once it has a view. */
fun <T : Fragment> FragmentActivity.awaitFragment(cls: Class<T>): T {
    var found: T? = null
    fun search(fs: List<Fragment>) {
        for (f in fs) {
            if (found == null && cls.isInstance(f) && f.view != null) found = cls.cast(f)
            if (f.isAdded) search(f.childFragmentManager.fragments)
        }
    }
    waitUntil(10_000, cls.simpleName) { search(supportFragmentManager.fragments); found != null }
    return found!!
}

/** The item view at [position] of a RecyclerView, once laid out. */
fun RecyclerView.awaitItem(position: Int): View {
    waitUntil(10_000, "list item $position") {
        if (findViewHolderForAdapterPosition(position) == null) {
            // a list in a dialog window, or one whose adapter changed since its last layout pass:
            // lay it out now, as the next frame would
            val w = if (width > 0) width else 1080
            val h = if (height > 0) height else 1920
            measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            layout(left, top, left + w, top + h)
        }
        findViewHolderForAdapterPosition(position) != null
    }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** Clicks the confirm button of the DialogSettingLogout shown last. */
fun confirmLatestDialog() {
    var dialog: Dialog? = null
    waitUntil(5_000, "confirm dialog") {
        dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialog_new_confirm) != null }
        dialog != null
    }
    dialog!!.findViewById<View>(R.id.dialog_new_confirm).performClick()
}

/** Delivers [result] of the activity [launched] (started for a result by [from] or one of its fragments). */
fun deliverResult(from: Activity, launched: Intent, code: Int, result: Intent?) {
    shadowOf(from).receiveResult(launched, code, result)
}

/** The microphone as the talkback reads it: permission granted, 10 ms of silence per read; and the
 * phone's id (MainActivity creates it at start) the 88 server's talkback header carries. */
fun microphone() {
    shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
    org.robolectric.shadows.ShadowAudioRecord.setSource(object : org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(10)
            return sizeInBytes
        }
    })
    com.blankj.utilcode.util.CacheDiskUtils.getInstance().put("uuid", "0a1b2c3d-4e5f-6071-8293-a4b5c6d7e8f9")
}
