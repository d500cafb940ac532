/*
 * Drives the pre-3.5 IP broadcast screens under Robolectric against StandInServer, and checks both
 * what the endpoints recorded (tasks, HTTP requests, websocket messages) and which toasts
 * appeared. setUp logs in as a 3.4 server with classroom 1 chosen and waits for the broadcast
 * socket's token. tearDown clears the microphone source and the session after every test. The
 * player, create screen and file picker are built from captured intents, since Robolectric does
 * not start activities that another one launches. openCreateFromPlayer is the shared way in: it
 * waits for the terminal list query, clicks "+" until the create intent appears, then waits for
 * the media library request.
 */
package com.branevia.futureclassroom.broadcast

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.BroadcastTaskPlayActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.CreatBroadcastTaskActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.LocalFileActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.MusicFileChildFragment
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.MusicLibChildFragment
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.SelectMusicBottomMenuFragment
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.TextContentChildFragment
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.TextFileChildFragment
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAudioRecord
import standin.BroadcastEndpoints
import standin.StandInServer
import java.io.File

/** IP broadcast on servers below 3.5 (the older broadcast socket on 51330). */
@RunWith(RobolectricTestRunner::class)
class BroadcastBelow35Test {

    /**
     * loginBelow35 waits up to 15 s for a non-empty broadcast token, so each test starts with the
     * socket logged in.
     */
    @Before fun setUp() {
        loginBelow35()
        GlobalData.currentClassroom = null // only the 3.5 console sets it; an earlier test's may linger
    }

    @After fun tearDown() {
        // Drops the AudioRecord source that microphone() installs for the shout test, so later
        // tests do not read from it.
        ShadowAudioRecord.clearSource()
        TestSession.tearDown()
    }

    /**
     * Returns a TextView's text as a String, so waits and asserts can compare it with plain
     * literals.
     */
    private fun BroadcastTaskPlayActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The player opened from the console's menu: it picks up the room's task, pauses, seeks, stops. */
    @Test fun playerShowsTheRoomsTaskAndControlsIt() {
        // Registers and starts "task-music" on the room's terminal with volume 60 and 3 plays; the
        // test polls the returned task for playStatus and position.
        val task = runningMusicTask(ROOM_TERMINAL)
        val player = open(BroadcastTaskPlayActivity::class.java)
        // Name, content visibility and volume are filled in asynchronously, so all three are
        // polled together for up to 10 s.
        waitUntil(10_000, "task shown") {
            player.text(R.id.tv_music_file_name) == "Unit 1 听力.mp3" &&
                player.findViewById<View>(R.id.cl_play_content).visibility == View.VISIBLE &&
                player.text(R.id.tv_volume) == "音量：60"
        }
        // The remaining count shows 3, the times value the task was started with.
        assertEquals("剩余播放次数：3", player.text(R.id.tv_cycles))
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.iv_broadcast_close).visibility)

        // The check is on the server-side task's playStatus, not on the icon, so it proves the
        // pause request reached the server.
        player.findViewById<View>(R.id.iv_broadcast_play_or_stop).performClick()
        waitUntil(5_000, "paused on the server") { task.playStatus == "pause" }

        val bar = player.findViewById<SeekBar>(R.id.sb_progress)
        assertEquals(180_000, bar.max) // the broadcast server reports times in ms
        // Setting progress alone sends nothing; the seek goes out only from onStopTrackingTouch,
        // which the shadow's listener triggers as a released drag would.
        bar.progress = 90_000
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // 90_000 ms is 90 s, so the position becomes 90000.0 and the clock reads 01:30.
        waitUntil(5_000, "seek to the middle") { task.position == 90_000.0 && player.text(R.id.tv_broadcast_playing_time) == "01:30" }

        // Close must remove the task from BroadcastEndpoints.tasks, show the empty label and bring
        // back the "+".
        player.findViewById<View>(R.id.iv_broadcast_close).performClick()
        waitUntil(5_000, "task stopped") {
            taskById(task.id) == null && player.text(R.id.tv_music_file_name) == "暂无播放任务" &&
                player.findViewById<View>(R.id.iv_add_broadcast).visibility == View.VISIBLE
        }
        // Exactly one taskstop request, so close does not send the stop twice.
        assertEquals(1, StandInServer.requestsTo("/api/educontrol/taskstop").size)
    }

    /**
     * Returns the create screen once it is built and its media library request has gone out.
     */
    private fun openCreateFromPlayer(): CreatBroadcastTaskActivity {
        val player = open(BroadcastTaskPlayActivity::class.java)
        // the "+" needs the room's terminal in the broadcast server's list (broadcast permission)
        waitUntil(10_000, "terminal list") { StandInServer.receivedOn(BroadcastEndpoints.WS_PORT, "c2ls_get_server_terminals_status").isNotEmpty() }
        var intent: android.content.Intent? = null
        // The click is repeated on each poll, because an early click may open nothing; intents for
        // other activities are dropped.
        waitUntil(10_000, "create screen") {
            player.findViewById<View>(R.id.iv_add_broadcast).performClick()
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?.takeIf { it.component?.className == CreatBroadcastTaskActivity::class.java.name }
            intent != null
        }
        val create = open(CreatBroadcastTaskActivity::class.java, intent)
        // The create screen asks for the media library as it opens; later steps rely on that list.
        waitUntil(10_000, "media library") { StandInServer.requestsTo("/api/educontrol/ipmusiclist").isNotEmpty() }
        return create
    }

    /** Music from the media library (bottom sheet: folder, then song) played on the room's terminal. */
    @Test fun musicTaskFromTheMediaLibrary() {
        val create = openCreateFromPlayer()
        val lib = create.awaitFragment(MusicLibChildFragment::class.java)
        // Waits until the library list is cached under "musiclib_data" before the folder sheet is
        // opened.
        waitUntil { com.branevia.futureclassroom.cache.SPCache.getInstance().getString("musiclib_data").orEmpty().isNotEmpty() }
        lib.requireView().findViewById<View>(R.id.cl_select_content).performClick()
        val sheet = create.awaitFragment(SelectMusicBottomMenuFragment::class.java)
        // Picks the first folder, then the song at position 1 in it; the chosen label joins folder
        // and song with " > ".
        sheet.requireView().findViewById<RecyclerView>(R.id.rv_select_music_folder).awaitItem(0)
            .findViewById<View>(R.id.cl_item).performClick()
        sheet.requireView().findViewById<RecyclerView>(R.id.rv_select_music).awaitItem(1)
            .findViewById<View>(R.id.cl_item).performClick()
        waitUntil { lib.requireView().findViewById<TextView>(R.id.tv_choosed_song).text.toString() == "校园铃声 > 下课铃.mp3" }

        // type sets the EditText's text directly, without key events.
        lib.requireView().type(R.id.et_cycle_times, "2")
        lib.requireView().type(R.id.et_task_volume, "70")
        lib.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()

        // The player starting is the sign that the create call succeeded.
        awaitStarted(BroadcastTaskPlayActivity::class.java)
        val task = BroadcastEndpoints.taskOf(ROOM_TERMINAL)!!
        // The task carries the single media id of the chosen song, and the typed play count and
        // volume.
        assertEquals(listOf(2), task.musicIds)
        assertEquals(2, task.times)
        assertEquals(70, task.volume)
        assertEquals(teacherId, task.createId)
        // The create screen finishes itself after handing over to the player.
        assertTrue(create.isFinishing)
    }

    /** An mp3 picked with the local file picker is uploaded (res_upload, ipmedia) and played. */
    @Test fun musicTaskFromAnUploadedFile() {
        // Without storage permission the picker cannot list the external file written below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val mp3 = File(Environment.getExternalStorageDirectory(), "Music/校歌.mp3")
        mp3.parentFile!!.mkdirs()
        // 300 KiB of bytes cycling through 0–250; only the size and the .mp3 name matter to the
        // picker and the upload.
        mp3.writeBytes(ByteArray(300 * 1024) { (it % 251).toByte() })

        val create = openCreateFromPlayer()
        val fileChild = create.awaitFragment(MusicFileChildFragment::class.java)
        fileChild.requireView().findViewById<View>(R.id.cl_select_content).performClick()
        // The picker is started for a result, with fileType "mp3" limiting the listed files.
        val pick = awaitStarted(LocalFileActivity::class.java)
        assertEquals("mp3", pick.getStringExtra("fileType"))
        val picker = open(LocalFileActivity::class.java, pick)
        picker.findViewById<RecyclerView>(R.id.broadcast_rv_files).awaitItem(0).performClick()
        // Picking a file finishes the picker with result code 200, which is what is passed back
        // below.
        assertEquals(200, shadowOf(picker).resultCode)
        // Hands the picker's result to the create screen, as returning from the picker would.
        deliverResult(create, pick, 200, shadowOf(picker).resultIntent)

        // The upload is done once the endpoints hold media with that name and the success toast
        // has shown.
        waitUntil(20_000, "upload and media id") { BroadcastEndpoints.media.any { it.name == "校歌.mp3" } && "上传成功" in toastTexts() }
        // At least two res_upload requests are expected for this file.
        assertTrue(StandInServer.requestsTo("/api/resource/res_upload").size >= 2)
        fileChild.requireView().type(R.id.et_cycle_times, "1")
        fileChild.requireView().type(R.id.et_task_volume, "40")
        fileChild.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()

        awaitStarted(BroadcastTaskPlayActivity::class.java)
        val uploaded = BroadcastEndpoints.media.first { it.name == "校歌.mp3" }
        // The task plays the id that the upload registered, not a library id.
        assertEquals(listOf(uploaded.id), BroadcastEndpoints.taskOf(ROOM_TERMINAL)!!.musicIds)
    }

    /** Typed text sent as a text-to-speech task (ipmediatxt). */
    @Test fun textTaskFromTypedText() {
        val create = openCreateFromPlayer()
        // Page 1 of the ViewPager holds the text tabs; switching to it lets its fragments attach.
        create.findViewById<ViewPager>(R.id.vp_content).currentItem = 1
        val text = create.awaitFragment(TextContentChildFragment::class.java)
        text.requireView().type(R.id.et_text_content_input, "请同学们到操场集合")
        // The counter shows 9/1000: the typed sentence has 9 characters against a limit of 1000.
        assertEquals("9/1000", text.requireView().findViewById<TextView>(R.id.tv_word_num).text.toString())
        text.requireView().type(R.id.et_cycle_times, "3")
        text.requireView().type(R.id.et_task_volume, "50")
        text.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()

        awaitStarted(BroadcastTaskPlayActivity::class.java)
        val task = BroadcastEndpoints.taskOf(ROOM_TERMINAL)!!
        assertEquals(12, task.type)
        assertEquals("请同学们到操场集合", task.text)
        assertEquals(3, task.times)
    }

    /** A text task the server refuses: its message shows and the loading view closes. */
    @Test fun refusedTextTaskClosesTheLoadingView() {
        // Every POST to ipmediatxt now answers 400 with this message.
        StandInServer.http("/api/educontrol/ipmediatxt", "POST") { StandInServer.fail(400, "任务创建失败") }
        val create = openCreateFromPlayer()
        create.findViewById<ViewPager>(R.id.vp_content).currentItem = 1
        val text = create.awaitFragment(TextContentChildFragment::class.java)
        text.requireView().type(R.id.et_text_content_input, "请同学们到操场集合")
        text.requireView().type(R.id.et_cycle_times, "3")
        text.requireView().type(R.id.et_task_volume, "50")
        text.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()
        waitUntil(10_000, "refusal") { "任务创建失败" in toastTexts() }
        // The latest dialog is the loading view, which the refusal must have closed.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }

    /** Without the room's terminal on the broadcast server there is no broadcast permission: the
     * "+" only tells so and opens nothing. */
    @Test fun noTerminalForTheRoomMeansNoCreate() {
        // Removing the room's terminal before the player opens leaves it out of the terminal list.
        BroadcastEndpoints.terminals.remove(ROOM_TERMINAL)
        val player = open(BroadcastTaskPlayActivity::class.java)
        waitUntil(10_000, "terminal list") { StandInServer.receivedOn(BroadcastEndpoints.WS_PORT, "c2ls_get_server_terminals_status").isNotEmpty() }
        // Gives the list reply time to arrive, then runs queued main-thread work so that the click
        // sees the processed list.
        Thread.sleep(300)
        com.branevia.futureclassroom.testing.idleMain()
        player.findViewById<View>(R.id.iv_add_broadcast).performClick()
        // The toast is checked right after the click with no wait, so it must be shown as the
        // click is handled.
        assertTrue("101教室没有IP广播权限" in toastTexts())
        // No create-screen intent may have been queued.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?.takeIf { it.component?.className == CreatBroadcastTaskActivity::class.java.name })
    }

    /** Class monitor's shout from the old console: the talk goes to the room's terminal that
     * get_classroom_by_user_id gives; a classroom it gives none gets "缺少可执行终端". */
    @Test fun classMonitorShoutTalksToTheRoomsTerminal() {
        // Runs a full shout on the older UDP port: at least 5 audio frames for a type 5 task on
        // the room's terminal, then stop, as the helper asserts.
        val monitor = shoutFromClassMonitor(BroadcastEndpoints.UDP_PORT)

        GlobalData.currentClassroomID = 3 // a classroom get_classroom_by_user_id gives this user no terminal for
        monitor.findViewById<View>(R.id.tv_start).performClick()
        // A second start with that classroom must end at this toast.
        waitUntil(10_000, "no terminal") { "缺少可执行终端" in toastTexts() }
    }

    /** A text file longer than the server takes (1000 characters) is uploaded but refused: the
     * screen says so and no task starts. */
    @Test fun tooLongTextFileIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val txt = File(Environment.getExternalStorageDirectory(), "Documents/通知.txt")
        txt.parentFile!!.mkdirs()
        // 1200 characters, beyond the 1000 the server takes.
        txt.writeText("请".repeat(1200))

        val create = openCreateFromPlayer()
        create.findViewById<ViewPager>(R.id.vp_content).currentItem = 1
        val fileChild = create.awaitFragment(TextFileChildFragment::class.java)
        fileChild.requireView().findViewById<View>(R.id.cl_select_content).performClick()
        val pick = awaitStarted(LocalFileActivity::class.java)
        // The text-file tab asks the picker for txt files.
        assertEquals("txt", pick.getStringExtra("fileType"))
        val picker = open(LocalFileActivity::class.java, pick)
        picker.findViewById<RecyclerView>(R.id.broadcast_rv_files).awaitItem(0).performClick()
        deliverResult(create, pick, 200, shadowOf(picker).resultIntent)
        // The upload itself succeeds; the length is refused only when the task is created.
        waitUntil(20_000, "uploaded") { "上传成功" in toastTexts() }

        fileChild.requireView().type(R.id.et_cycle_times, "1")
        fileChild.requireView().type(R.id.et_task_volume, "50")
        fileChild.requireView().findViewById<View>(R.id.tv_broadcast_play).performClick()
        waitUntil(10_000, "refusal") { "请选择1000字以内的txt文件" in toastTexts() }
        // One ipmediatxt request went out and was refused, and no task exists for the terminal.
        assertEquals(1, StandInServer.requestsTo("/api/educontrol/ipmediatxt").size)
        assertEquals(null, BroadcastEndpoints.taskOf(ROOM_TERMINAL))
    }
}
