/*
 * Drives failure paths of the 3.5-and-up broadcast flow against StandInServer: each test logs in
 * with login35, opens CreatBroadcastTaskActivity3_5 and puts BroadcastEndpoints into a fault
 * before acting. The tests cover an offline terminal, a stale socket password and an untranscoded
 * upload. chooseTerminal names the task and picks the first terminal from the bottom sheet, which
 * the talkback and upload tests need before they act. Checks cover toasts, the button text, and
 * that no task or audio frames reached the endpoints. tearDown clears the microphone source and
 * the session after every test.
 */
package com.branevia.futureclassroom.broadcast

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.LocalFileActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.MusicFileChildFragment3_5
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.SpeakBroadcastFragment
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.CreatBroadcastTaskActivity3_5
import com.branevia.futureclassroom.mvpmodule.console.server3_5.ConsoleModel3_5
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import com.branevia.futureclassroom.widget.TerminalBottomDialog
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import standin.BroadcastEndpoints
import standin.StandInServer
import java.io.File

/** Error paths of the IP broadcast. */
@RunWith(RobolectricTestRunner::class)
class BroadcastFaultsTest {

    @After fun tearDown() {
        ShadowAudioRecord.clearSource()
        TestSession.tearDown()
    }

    /**
     * The sheet appears only once the terminal list has arrived, so the wait polls the latest
     * dialog's type and visibility; item 0 is the first terminal listed.
     */
    private fun chooseTerminal(create: CreatBroadcastTaskActivity3_5) {
        create.findViewById<TextView>(R.id.broadcast_et_task_name).text = "测试任务"
        create.findViewById<View>(R.id.broadcast_ll_choose_terminal).performClick()
        waitUntil(10_000, "terminal sheet") { (ShadowDialog.getLatestDialog() as? TerminalBottomDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as TerminalBottomDialog).findViewById<RecyclerView>(R.id.rvTerminalList)!!
            .awaitItem(0).performClick()
    }

    /** The terminal went offline after it was chosen: the server refuses the talk, the button is
     * ready again and no audio is sent. */
    @Test fun talkbackRefusedByTheServerResetsTheButton() {
        // is88 = false puts the broadcast socket on WS_PORT, not WS_PORT_88.
        login35(is88 = false)
        microphone()
        val create = open(CreatBroadcastTaskActivity3_5::class.java)
        val speak = create.awaitFragment(SpeakBroadcastFragment::class.java)
        chooseTerminal(create)
        // The terminal goes offline after being chosen, so the refusal can only come from the
        // server when the talk starts.
        BroadcastEndpoints.terminals[ROOM_TERMINAL]!!.online = false
        val start = speak.requireView().findViewById<TextView>(R.id.tv_start)
        start.performClick()

        waitUntil(10_000, "refusal shown") { toastTexts().any { it.contains("离线") } }
        // The button must read start_speaking again.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.start_speaking), start.text.toString())
        assertNull(BroadcastEndpoints.taskOf(ROOM_TERMINAL))
        // Waits 200 ms so that any audio sent late would show in the frame count, which must stay
        // 0.
        Thread.sleep(200)
        assertEquals(0, BroadcastEndpoints.framesOn(BroadcastEndpoints.UDP_PORT))
    }

    /** From 3.7 the broadcast socket's login takes only the password ipwebsocketpassword hands
     * out: a stale one gets no token, and the terminal query that follows is refused. */
    @Test fun wrongBroadcastPasswordOn37GetsNoToken() {
        login35(is88 = false, version = "3.7")
        // The token now held is one the endpoints issued for the correct password.
        assertTrue(GlobalData.BroadcastInfo.broadcastIPToken in BroadcastEndpoints.wsTokens) // the right password

        // From here on, ipwebsocketpassword hands out "stale".
        StandInServer.http("/api/educontrol/ipwebsocketpassword") { _ ->
            StandInServer.ok(JsonObject().apply { addProperty("password", "stale") })
        }
        ConsoleModel3_5().getBroadcastIp() // the console's refresh: reconnects and logs in again
        // The repeated login with the stale password leaves the token empty.
        waitUntil(15_000, "login refused") { GlobalData.BroadcastInfo.broadcastIPToken.isNullOrEmpty() }
        val create = open(CreatBroadcastTaskActivity3_5::class.java)
        create.findViewById<View>(R.id.broadcast_ll_choose_terminal).performClick()
        // The terminal query fails without a token, so the no-terminal toast shows and no sheet
        // opens.
        waitUntil(10_000, "terminals refused") { create.getString(R.string.broadcast_no_terminal) in toastTexts() }
        assertNull(ShadowDialog.getLatestDialog() as? TerminalBottomDialog)
    }

    /** On an 88 server an uploaded mp3 plays only once the server has transcoded it. */
    @Test fun uploadedMusicWaitsForTranscodingOn88() {
        login35(is88 = true)
        // The upload will stay untranscoded for 60 s, longer than any wait below.
        BroadcastEndpoints.transcodeMs = 60_000
        // all-files access (API 30+), which the picker needs first
        val app = RuntimeEnvironment.getApplication()
        // The picker needs all-files access as well as write permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage")
        val mp3 = File(Environment.getExternalStorageDirectory(), "Download/bell.mp3")
        mp3.parentFile!!.mkdirs()
        mp3.writeBytes(ByteArray(50 * 1024) { (it % 7).toByte() })

        val create = open(CreatBroadcastTaskActivity3_5::class.java)
        chooseTerminal(create)
        val file = create.awaitFragment(MusicFileChildFragment3_5::class.java)
        file.requireView().findViewById<View>(R.id.ll_select_music_file).performClick()
        val pick = awaitStarted(LocalFileActivity::class.java)
        val picker = open(LocalFileActivity::class.java, pick)
        picker.findViewById<RecyclerView>(R.id.broadcast_rv_files).awaitItem(0).performClick()
        deliverResult(create, pick, 200, shadowOf(picker).resultIntent)
        waitUntil(20_000, "uploaded") { "上传成功" in toastTexts() }
        assertEquals("bell.mp3", file.requireView().findViewById<TextView>(R.id.tv_music_file).text.toString())

        file.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()
        // The first play is refused with the transcoding notice, and no task is created.
        waitUntil(10_000, "transcoding notice") { "音频转码中，请稍后！" in toastTexts() }
        assertNull(BroadcastEndpoints.taskOf(ROOM_TERMINAL))

        // With transcodeMs at 0 the upload counts as transcoded, so the next click creates the
        // task.
        BroadcastEndpoints.transcodeMs = 0
        file.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()
        waitUntil(10_000, "task created") { BroadcastEndpoints.taskOf(ROOM_TERMINAL) != null }
        val uploaded = BroadcastEndpoints.media.first { it.name == "bell.mp3" }
        assertEquals(listOf(uploaded.id), BroadcastEndpoints.taskOf(ROOM_TERMINAL)!!.musicIds)
        // On an 88 server the task is created over the WS_PORT_88 socket with this message.
        assertTrue(StandInServer.receivedOn(BroadcastEndpoints.WS_PORT_88, "begin_c2ms_create_server_task").isNotEmpty())
    }
}
