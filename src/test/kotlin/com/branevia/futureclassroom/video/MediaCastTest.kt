/*
 * Plays audio in ResourceMediaPlayerActivity and video in VideoPlayerActivity from resources that
 * ResourceStore and StandInServer serve, and casts them to VideoDlnaRenderer. Each test logs in
 * through TestSession, registers media with addMedia and builds the Intent the resource list would
 * send with openFromList. It opens the activity through track, so tearDown pauses, stops and
 * destroys it. Casting goes through castTo, which waits in SelectScreenDeviceFragment for the
 * classroom's screen and taps the first row. The tests then read the renderer's state, uri, title
 * and commands, and tearDown resets the GlobalData classroom and device fields before the
 * session's sockets close.
 */
package com.branevia.futureclassroom.video

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice.MediaPlayerMoreFragment
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice.ResourceMediaPlayerActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.video.SelectScreenDeviceFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.VideoPlayerActivity
import com.google.gson.JsonArray
import org.robolectric.RuntimeEnvironment
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.TestServer
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.ResourceEndpoints
import standin.Resp
import standin.ResourceStore
import standin.StandInServer
import standin.VideoDlnaRenderer

/** Play audio and video resources from the resource list and cast them over DLNA. */
@RunWith(RobolectricTestRunner::class)
class MediaCastTest {
    /**
     * Filled by track and run newest first in tearDown; each action sits in runCatching, so one
     * failing cleanup does not skip the rest.
     */
    private val closers = mutableListOf<() -> Unit>()
    /**
     * A getter rather than a stored value, so every use returns the application of the Robolectric
     * test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Logs in as the default teacher at the default server version, with a fresh app state and
        // a reset server.
        TestSession.login()
        // This is the flag that, per TestSession's notes, BaseActivity checks before it sends a
        // screen back to StartUpActivity.
        GlobalData.setEnterAppFromStartUpActivity(true)
        bindClingService()
    }

    @After
    fun tearDown() {
        // Activities are destroyed in reverse order of opening, before the session's sockets are
        // closed.
        closers.reversed().forEach { runCatching(it) }
        // GlobalData is static and outlives the test, so the device type and classroom are cleared
        // for the next one.
        GlobalData.setDeviceType(null)
        GlobalData.currentClassroom = null
        GlobalData.currentClassroomID = 0
        TestSession.tearDown()
    }

    /**
     * Registers the controller's pause, stop and destroy sequence so an activity left open by a
     * failing assertion is still torn down.
     */
    private fun <T : android.app.Activity> track(c: ActivityController<T>): ActivityController<T> =
        c.also { closers.add { it.pause().stop().destroy() } }

    /** A public audio/video resource (of another school's teacher), served by the stand-in (audio: [ms] long). */
    private fun addMedia(name: String, postfix: String, ms: Int = 60_000): ResourceStore.Res {
        // Adds a 64-byte resource owned by ResourceEndpoints.OTHER_TEACHER, so it counts as
        // another teacher's public item.
        val r = ResourceStore.add(name, postfix, ByteArray(64), ResourceEndpoints.OTHER_TEACHER_ID, ResourceEndpoints.OTHER_TEACHER, 1)
        // The content type follows the postfix: "mp3" gets audio/mpeg, and any other postfix gets
        // video/mp4.
        StandInServer.http(r.path) { Resp(200, ByteArray(64), if (postfix == "mp3") "audio/mpeg" else "video/mp4") }
        // ShadowMediaPlayer needs media info for the exact URL the player opens. With the default
        // of 60_000 ms, the audio player's total time reads 01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://${TestServer.ip}${r.path}"),
            ShadowMediaPlayer.MediaInfo(ms, 0))
        return r
    }

    /** The Intent the resource list (ResourceAdapter) starts for a tapped audio (5) or mp4 (6)
     * resource, from the list items the stand-in serves. */
    private fun openFromList(fileName: String): Intent {
        // Both audio and video resources go into the list data, in ResourceStore order.
        val all = ResourceStore.resources.filter { it.postfix == "mp3" || it.postfix == "mp4" }
        // Throws if no resource has this name and postfix, so addMedia must run first.
        val r = all.first { "${it.name}.${it.postfix}" == fileName }
        val bean = ResourceStore.bean(r, 2)
        // mp3 opens the audio player with the whole list and index 0. Every other postfix opens
        // the video player.
        return if (r.postfix == "mp3") {
            Intent(app, ResourceMediaPlayerActivity::class.java)
                .putExtra("data", bean.toString())
                .putExtra("listData", JsonArray().apply { all.forEach { add(ResourceStore.bean(it, 2)) } }.toString())
                .putExtra("index", 0)
        } else {
            // TestSession.login sets CURRENT_LOGIN_SERVER_IP to TestServer.ip, so this URL is the
            // one addMedia registered with StandInServer and ShadowMediaPlayer.
            val url = "http://${GlobalData.CURRENT_LOGIN_SERVER_IP}${r.path}"
            // The same URL serves local playback and the cast. video_type is passed as 1.
            Intent(app, VideoPlayerActivity::class.java)
                .putExtra("video_type", 1)
                .putExtra("video_play_url", url)
                .putExtra("video_screen_url", url)
                .putExtra("video_name", r.name)
                .putExtra("data", bean.toString())
        }
    }

    /** Opens the screen picker with [open] and picks the classroom's screen. */
    private fun castTo(activity: FragmentActivity, beforePick: () -> Unit = {}, open: () -> Unit) {
        // open() must show the picker, because awaitDialog then waits for a
        // SelectScreenDeviceFragment.
        open()
        val picker = activity.awaitDialog<SelectScreenDeviceFragment>()
        val rv = picker.requireView().findViewById<RecyclerView>(R.id.rv_select_screen_device)
        // Device discovery is asynchronous, so the rows are polled until one shows the classroom's
        // name.
        waitUntil(15_000, "the classroom screen found") {
            rows(rv).any { it.findViewById<TextView>(R.id.tv_classroom_name).text.toString() == "101教室" }
        }
        // Runs after the screen has been found but before it is picked;
        // castFailsWhenTheScreenStopsAnswering uses this window to take the renderer offline.
        beforePick()
        // Taps the first row, not necessarily the row matched above.
        rows(rv).first().performClick()
    }

    @Test
    fun audioPlaysPausesAndIsPinnedFromItsMenu() {
        addMedia("课文朗读", "mp3")
        val intent = openFromList("课文朗读.mp3")
        assertEquals(ResourceMediaPlayerActivity::class.java.name, intent.component?.className)
        val a = track(Robolectric.buildActivity(ResourceMediaPlayerActivity::class.java, intent).setup()).get()
        // The total comes from the 60_000 ms given in addMedia, shown as 01:00.
        waitUntil(10_000, "track loaded") { a.findViewById<TextView>(R.id.tv_broadcast_total_time).text.toString() == "01:00" }
        assertEquals("课文朗读", a.findViewById<TextView>(R.id.tv_music_file_name).text.toString())

        val seek = a.findViewById<SeekBar>(R.id.sb_progress)
        // Setting progress from code does not fire onStopTrackingTouch, so the listener is called
        // by hand to make the player seek to 30_000.
        seek.progress = 30_000
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        // Zero-padded mm:ss strings sort like times, so a string comparison with 00:30 works as a
        // time check.
        waitUntil(5_000, "seeked") { a.findViewById<TextView>(R.id.tv_broadcast_playing_time).text.toString() >= "00:30" }

        val playPause = a.findViewById<ImageView>(R.id.iv_play_or_stop)
        playPause.performClick()
        // After the tap, the play/pause icon is identified by the drawable resource it was created
        // from.
        assertEquals(R.drawable.ic_guangbo_but_zanting_defalut, shadowOf(playPause.drawable).createdFromResId)

        a.findViewById<View>(R.id.iv_more).performClick()
        val more = a.awaitDialog<MediaPlayerMoreFragment>()
        // Pinning goes to the server; the wait below polls ResourceStore until the pin is recorded
        // for this resource.
        more.requireView().findViewById<View>(R.id.tv_at_the_top).performClick()
        val res = ResourceStore.resources.first { it.name == "课文朗读" }
        waitUntil(10_000, "pinned") { ResourceStore.isPinned(2, res.id) }
    }

    @Test
    fun audioIsCastToTheClassroomScreen() {
        selectCastableClassroom()
        val r = addMedia("课文朗读", "mp3")
        val a = track(Robolectric.buildActivity(ResourceMediaPlayerActivity::class.java, openFromList("课文朗读.mp3")).setup()).get()
        waitUntil(10_000, "track loaded") { a.findViewById<TextView>(R.id.tv_broadcast_total_time).text.toString() == "01:00" }

        // The same iv_screen button starts the cast here and stops it further down.
        castTo(a) { a.findViewById<View>(R.id.iv_screen).performClick() }
        waitUntil(15_000, "renderer playing") { VideoDlnaRenderer.state == "PLAYING" }
        // For audio the renderer receives the resource URL with ?uid=2 appended; the video test
        // expects the bare URL.
        assertEquals("http://${TestServer.ip}${r.path}?uid=2", VideoDlnaRenderer.uri)
        assertEquals("课文朗读", VideoDlnaRenderer.title)
        // While casting, the player shows the cast progress bar instead of the local one.
        waitUntil(10_000, "cast progress shown") { a.findViewById<View>(R.id.cl_dlan_progress).visibility == View.VISIBLE }

        // The play/pause button now controls the renderer rather than the local player.
        a.findViewById<View>(R.id.iv_play_or_stop).performClick()
        waitUntil(10_000, "renderer paused") { VideoDlnaRenderer.state == "PAUSED_PLAYBACK" }

        a.findViewById<View>(R.id.iv_screen).performClick()
        // The local progress bar returning marks the end of the cast, and the renderer must be
        // STOPPED by then.
        waitUntil(10_000, "cast stopped") { a.findViewById<View>(R.id.cl_media_progress).visibility == View.VISIBLE }
        assertEquals("STOPPED", VideoDlnaRenderer.state)
    }

    @Test
    fun castAudioShowsTheRenderersPositionAndStaysOnItsTrack() {
        selectCastableClassroom()
        addMedia("课文朗读", "mp3")
        addMedia("英语听力", "mp3")
        val a = track(Robolectric.buildActivity(ResourceMediaPlayerActivity::class.java, openFromList("课文朗读.mp3")).setup()).get()
        waitUntil(10_000, "track loaded") { a.findViewById<TextView>(R.id.tv_broadcast_total_time).text.toString() == "01:00" }
        castTo(a) { a.findViewById<View>(R.id.iv_screen).performClick() }
        val total = a.findViewById<TextView>(R.id.tv_dlan_total_time)
        // The renderer reports a 03:00 length, unlike the local track's 01:00, so this text shows
        // the total is read from the renderer.
        waitUntil(15_000, "renderer position shown") { total.text.toString() == "03:00" }
        // Real time passes so the player's position polls run, and the following waitUntil runs
        // the main looper once to handle their replies.
        Thread.sleep(2_500)
        waitUntil(2_000, "polls handled") { true }
        // the renderer's length is the total, its position the progress; the track is not skipped
        assertEquals("03:00", total.text.toString())
        // The cast progress stays below 60_000, the local track's length.
        assertTrue(a.findViewById<SeekBar>(R.id.sb_dlan_progress).progress < 60_000)
        assertEquals("课文朗读", a.findViewById<TextView>(R.id.tv_music_file_name).text.toString())
        // A second track exists, so exactly one SetAVTransportURI shows that the player did not
        // move on to it while casting.
        assertEquals(1, VideoDlnaRenderer.commands.count { it.startsWith("SetAVTransportURI") })
    }

    @Test
    fun resourceVideoPlaysAndIsCastThenStopped() {
        selectCastableClassroom()
        val r = addMedia("实验演示", "mp4")
        val intent = openFromList("实验演示.mp4")
        assertEquals(VideoPlayerActivity::class.java.name, intent.component?.className)
        val a = track(Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()).get()
        // The thumbnail is hidden once the video is playing.
        waitUntil(10_000, "video playing") { a.findViewById<View>(R.id.iv_trumb).visibility == View.GONE }

        castTo(a) { a.findViewById<View>(R.id.app_video_screen).performClick() }
        waitUntil(15_000, "cast panel") { a.findViewById<View>(R.id.rl_screen_content).visibility == View.VISIBLE }
        assertEquals("PLAYING", VideoDlnaRenderer.state)
        assertEquals("http://${TestServer.ip}${r.path}", VideoDlnaRenderer.uri)
        // The cast panel names the renderer in its playing text.
        assertEquals("正在“${VideoDlnaRenderer.name}”中播放",
            a.findViewById<TextView>(R.id.tv_screen_playing_name).text.toString())

        Thread.sleep(1_100) // the screen ignores taps within a second of the last one
        a.findViewById<View>(R.id.tv_exit_screen).performClick()
        // Leaving the cast brings back the local player view, and the renderer must be STOPPED.
        waitUntil(10_000, "back to the local player") { a.findViewById<View>(R.id.rl_player_content).visibility == View.VISIBLE }
        assertEquals("STOPPED", VideoDlnaRenderer.state)
    }

    @Test
    fun castFailsWhenTheScreenStopsAnswering() {
        selectCastableClassroom()
        addMedia("实验演示", "mp4")
        val a = track(Robolectric.buildActivity(VideoPlayerActivity::class.java, openFromList("实验演示.mp4")).setup()).get()
        waitUntil(10_000, "video playing") { a.findViewById<View>(R.id.iv_trumb).visibility == View.GONE }
        // the screen is found, then stops answering before the cast starts
        castTo(a, beforePick = { VideoDlnaRenderer.online = false }) {
            a.findViewById<View>(R.id.app_video_screen).performClick()
        }
        // toastTexts runs the main looper each time it is polled, so the failure toast is picked
        // up as soon as it is shown.
        waitUntil(15_000, "failure shown") { toastTexts().contains("投放失败") }
        // After the failure the local player stays visible.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_player_content).visibility)
    }
}
