/*
 * Drives the 3.5+ broadcast screens under Robolectric against BroadcastEndpoints, whose tasks,
 * terminals and received UDP frames the tests read back and assert on alongside the views. Each
 * test runs twice, once per broadcast form, and is88 picks the login, the UDP port, the play-mode
 * value and the expected datagram size. Screens are driven by clicks and typing, with time-limited
 * waits for the loads and requests that finish later.
 */
package com.branevia.futureclassroom.broadcast

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CacheDiskUtils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.broadcast.MusicSelectActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.MusicLibChildFragment3_5
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.SpeakBroadcastFragment
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.TextContentChildFragment3_5
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.BroadcastTaskPlayActivity3_5
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.CreatBroadcastTaskActivity3_5
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.waitUntil
import com.branevia.futureclassroom.widget.TerminalBottomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import standin.BroadcastEndpoints
import standin.StandInServer
import java.time.Duration

/** IP broadcast on 3.5+ servers, in both broadcast forms (older: 51330, "88": 8800). */
@RunWith(ParameterizedRobolectricTestRunner::class)
class Broadcast35Test(private val is88: Boolean) {

    /**
     * Two parameter sets, so each test is run and named once with 88=false and once with 88=true.
     */
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "88={0}")
        fun forms() = listOf(arrayOf<Any>(false), arrayOf<Any>(true))
    }

    /**
     * Logs in for the form under test before each test.
     */
    @Before fun setUp() = login35(is88)

    /**
     * Runs after every test, failed ones included, so an audio source or session never carries
     * over to the next.
     */
    @After fun tearDown() {
        ShadowAudioRecord.clearSource()
        TestSession.tearDown()
    }

    /**
     * Looked up on each call, so the waits below see the adapter as it stands now.
     */
    private fun tasks(centre: BroadcastTaskPlayActivity3_5) = centre.findViewById<RecyclerView>(R.id.broadcast_rv_tasks)

    /** Task centre: only the room's tasks, stopped from the list. */
    @Test fun taskCentreStopsTheRoomsTask() {
        val task = runningMusicTask(ROOM_TERMINAL)
        val centre = open(BroadcastTaskPlayActivity3_5::class.java)
        // The list counts one row though the task-playground task also runs, which shows it is
        // filtered to the room.
        waitUntil(10_000, "room's task listed") { tasks(centre).adapter!!.itemCount == 1 }
        val row = tasks(centre).awaitItem(0)
        assertEquals("英语听力", row.findViewById<TextView>(R.id.tvTaskName).text.toString())

        row.findViewById<View>(R.id.ivStop).performClick()
        // Stopping takes effect only once the confirmation dialog is accepted.
        confirmLatestDialog()
        // All three must hold: the server dropped the task, the list is empty and the empty-state
        // view shows.
        waitUntil(10_000, "task stopped") {
            taskById(task.id) == null && tasks(centre).adapter!!.itemCount == 0 &&
                centre.findViewById<View>(R.id.broadcast_tv_no_task).visibility == View.VISIBLE
        }
        assertNotNull("other rooms' tasks go on", taskById("task-playground"))
    }

    /** Task centre: the room's terminal leaves a task shared with another room; entry to create one. */
    @Test fun taskCentreRemovesTheRoomsTerminalFromATask() {
        // A second terminal makes the task shared, so removing the room's terminal must leave the
        // task running for the other one.
        val other = BroadcastEndpoints.terminalIdOf(2)
        val task = runningMusicTask(ROOM_TERMINAL, other)
        val centre = open(BroadcastTaskPlayActivity3_5::class.java)
        waitUntil(10_000, "task and terminals") {
            tasks(centre).adapter!!.itemCount == 1 &&
                centre.findViewById<TextView>(R.id.broadcast_tv_terminal_count).text.toString() == "1个"
        }
        centre.findViewById<View>(R.id.broadcast_ll_terminals).performClick()
        val sheet = ShadowDialog.getLatestDialog() as TerminalBottomDialog
        val item = sheet.findViewById<RecyclerView>(R.id.rvTerminalList)!!.awaitItem(0)
        assertEquals("任务中：英语听力", item.findViewById<TextView>(R.id.broadcast_tv_terminal_status).text.toString())
        item.performClick()
        confirmLatestDialog()
        // The task keeps only the other terminal and no longer counts as the room's, so the list
        // empties.
        waitUntil(10_000, "terminal removed") { task.terminals == listOf(other) && tasks(centre).adapter!!.itemCount == 0 }

        centre.findViewById<View>(R.id.broadcast_tv_create).performClick()
        awaitStarted(CreatBroadcastTaskActivity3_5::class.java)
    }

    /**
     * Sets the name straight on the field, then picks the first terminal from the sheet; each test
     * on the create screen does this before a task is sent.
     */
    private fun chooseNameAndTerminal(create: CreatBroadcastTaskActivity3_5, name: String) {
        create.findViewById<View>(R.id.broadcast_et_task_name).let { (it as TextView).text = name }
        create.findViewById<View>(R.id.broadcast_ll_choose_terminal).performClick()
        // The sheet may show only later, so it is awaited rather than read at once.
        waitUntil(10_000, "terminal sheet") { (ShadowDialog.getLatestDialog() as? TerminalBottomDialog)?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog() as TerminalBottomDialog
        sheet.findViewById<RecyclerView>(R.id.rvTerminalList)!!.awaitItem(0).performClick()
        assertEquals("101教室广播", create.tvChooseTerminal.text.toString())
    }

    /** Music tab: library music picked in MusicSelectActivity, loop mode, played on the terminal. */
    @Test fun musicTaskFromTheLibrary() {
        val create = open(CreatBroadcastTaskActivity3_5::class.java)
        chooseNameAndTerminal(create, "晨读音乐")
        val lib = create.awaitFragment(MusicLibChildFragment3_5::class.java)
        lib.requireView().findViewById<View>(R.id.ll_select_music).performClick()
        val pick = awaitStarted(MusicSelectActivity::class.java)
        // The picker is opened with the very intent the create screen started, so it sees the same
        // extras.
        val select = open(MusicSelectActivity::class.java, pick)
        // The third row; the server later gets music id 3 for it.
        select.findViewById<RecyclerView>(R.id.rv_musics).awaitItem(2).performClick()
        select.findViewById<View>(R.id.btn_determine).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // Robolectric doesn't route activity results between screens, so the picker's result is
        // handed back by hand.
        deliverResult(create, pick, Activity.RESULT_OK, shadowOf(select).resultIntent)
        waitUntil { lib.requireView().findViewById<TextView>(R.id.tv_choosed_song).text.toString() == "英语听力>Unit 1 听力.mp3" }

        lib.requireView().findViewById<View>(R.id.ll_select_play_mode).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.broadcast_tv_mode_loop).performClick()
        lib.requireView().type(R.id.et_task_volume, "30")
        lib.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()

        waitUntil(10_000, "task created") { BroadcastEndpoints.taskOf(ROOM_TERMINAL) != null && create.isFinishing }
        val task = BroadcastEndpoints.taskOf(ROOM_TERMINAL)!!
        assertEquals("晨读音乐", task.name)
        assertEquals(listOf(3), task.musicIds)
        // The same loop choice reaches the server as a different value per form.
        assertEquals(if (is88) "loop_play" else "loop_mode", task.playMode)
        assertEquals(30, task.volume)
    }

    /** Text tab: typed text, speed 7, played twice. */
    @Test fun textTaskFromTypedText() {
        val create = open(CreatBroadcastTaskActivity3_5::class.java)
        chooseNameAndTerminal(create, "会议通知")
        create.findViewById<View>(R.id.broadcast_tab_text).performClick()
        val text = create.awaitFragment(TextContentChildFragment3_5::class.java)
        text.requireView().type(R.id.et_text_content_input, "下午三点召开教师会议")
        // Row 6 of the speed list is shown as speed 7 and sent as 7.
        text.requireView().findViewById<View>(R.id.ll_play_speed).performClick()
        (ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.broadcast_lv_speed)).performItemClick(null, 6, 6)
        assertEquals("7", text.requireView().findViewById<TextView>(R.id.tv_play_speed).text.toString())
        text.requireView().type(R.id.et_cycle_times, "2")
        text.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()

        waitUntil(10_000, "task created") { BroadcastEndpoints.taskOf(ROOM_TERMINAL) != null && create.isFinishing }
        val task = BroadcastEndpoints.taskOf(ROOM_TERMINAL)!!
        // Text tasks are type 12, unlike talks, which are type 5 below.
        assertEquals(12, task.type)
        assertEquals("下午三点召开教师会议", task.text)
        assertEquals(7, task.speed)
        assertEquals(2, task.times)
        assertEquals("会议通知", task.name)
    }

    /**
     * Each form sends talk audio to its own UDP port.
     */
    private val udp get() = if (is88) BroadcastEndpoints.UDP_PORT_88 else BroadcastEndpoints.UDP_PORT

    /** Talkback tab: the microphone's audio reaches the broadcast server over UDP until stopped. */
    @Test fun talkbackStreamsTheMicrophoneToTheServer() {
        microphone()
        val create = open(CreatBroadcastTaskActivity3_5::class.java)
        val speak = create.awaitFragment(SpeakBroadcastFragment::class.java)
        chooseNameAndTerminal(create, "课堂喊话")
        create.findViewById<View>(R.id.broadcast_tab_speak).performClick()
        val start = speak.requireView().findViewById<TextView>(R.id.tv_start)
        assertEquals(true, start.isEnabled)

        start.performClick()
        // At least 5 datagrams show a running stream, not a single send.
        waitUntil(10_000, "audio frames") { BroadcastEndpoints.framesOn(udp) >= 5 }
        // The size of the last datagram is fixed per form: 353 bytes for 88, 340 otherwise.
        assertEquals(if (is88) 353 else 340, BroadcastEndpoints.udpLast[udp]!!.size)
        assertEquals(5, BroadcastEndpoints.taskOf(ROOM_TERMINAL)!!.type)
        assertEquals(View.VISIBLE, speak.requireView().findViewById<View>(R.id.tv_time).visibility)

        // The same button stops the talk; the server then drops the task.
        start.performClick()
        waitUntil(10_000, "talk stopped") { BroadcastEndpoints.taskOf(ROOM_TERMINAL) == null }
    }

    /** Leaving the screen during a talk stops the microphone and its timer. */
    @Test fun leavingDuringATalkStopsTheMicrophone() {
        microphone()
        // Built by hand rather than through open() so the test holds the controller and can end
        // the lifecycle.
        val controller = Robolectric.buildActivity(CreatBroadcastTaskActivity3_5::class.java).setup()
        val create = controller.get()
        val speak = create.awaitFragment(SpeakBroadcastFragment::class.java)
        chooseNameAndTerminal(create, "课堂喊话")
        create.findViewById<View>(R.id.broadcast_tab_speak).performClick()
        speak.requireView().findViewById<View>(R.id.tv_start).performClick()
        waitUntil(10_000, "audio frames") { BroadcastEndpoints.framesOn(udp) >= 5 }

        // Destroying the screen mid-talk must stop the microphone; the looper is then idled 2 s so
        // the posted stop work and timers run.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Datagrams sent before the stop may still be on their way; a stream still running never settles.
        var frames = -1
        // Passes once the count holds across a 300 ms sleep; frames starts at -1, so the first
        // round can't pass even when no frame arrived.
        waitUntil(5_000, "no more audio frames") {
            val before = frames
            Thread.sleep(300)
            frames = BroadcastEndpoints.framesOn(udp)
            frames == before
        }
    }

    /** Class monitor's shout: the same talk to the room's free terminal, found from the terminal status. */
    @Test fun classMonitorShoutTalksToTheRoomsTerminal() {
        // Given this form's port, as the talk tests above use.
        shoutFromClassMonitor(udp)
    }
}
