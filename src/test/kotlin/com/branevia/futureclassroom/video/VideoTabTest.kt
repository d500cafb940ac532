/*
 * Robolectric tests that drive the Video tab, a VideoServicesFragment hosted in a plain activity,
 * and check what its screens show as well as what VideoStore records. setUp logs in with the login
 * socket, marks the app as entered from the start-up activity and binds ClingUpnpService before
 * any test opens the tab. Each activity controller a test starts goes through track, and tearDown
 * closes them newest first, even after a failed assertion. The helpers page, myVideos, names and
 * row wait for the pager's page and lay out the list before they read it.
 */
package com.branevia.futureclassroom.video

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.greendao.VideoRecordDao
import com.branevia.futureclassroom.mvpmodule.greendao.utils.VideoRecordUtil
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.mvpmodule.videoservices.VideoServicesFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.LiveBroadcastChildFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.video.VideoChildFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.VideoPlayerActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.VideoPlayerMoreFragment
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import com.branevia.futureclassroom.widget.SecretKeyDialog
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.VideoStore
import java.io.File
import java.time.Duration

/** The Video tab's my-videos and live pages, and playing a video. */
@RunWith(RobolectricTestRunner::class)
class VideoTabTest {
    /**
     * Close actions for the tracked activities, run newest first by tearDown; a test that closes
     * its activity itself empties this list first.
     */
    private val closers = mutableListOf<() -> Unit>()

    @Before
    fun setUp() {
        // The login socket is needed by liveBroadcastIsWatchedInItsRoom, which joins a live room
        // through it.
        TestSession.login(loginSocket = true)
        GlobalData.setEnterAppFromStartUpActivity(true)
        // This must run before the tab is opened, so the app's bindService call reaches a live
        // ClingUpnpService instance.
        bindClingService()
    }

    @After
    fun tearDown() {
        // runCatching keeps one failing close from skipping the others and TestSession.tearDown.
        closers.reversed().forEach { runCatching(it) }
        TestSession.tearDown()
    }

    /**
     * Registers the controller's close and returns the same controller, so a builder call can be
     * wrapped inline.
     */
    private fun <T : android.app.Activity> track(c: ActivityController<T>): ActivityController<T> =
        c.also { closers.add { it.pause().stop().destroy() } }

    /**
     * The fragment is already added through commitNow when it is returned; its host activity's
     * controller is tracked.
     */
    private fun openTab(): VideoServicesFragment {
        val (c, f) = host(VideoServicesFragment())
        track(c)
        return f
    }

    /** A page of the tab's pager, once the pager has made it. */
    private inline fun <reified P : androidx.fragment.app.Fragment> page(tab: VideoServicesFragment): P {
        // A page counts only once its view exists, because callers look up views inside it at
        // once.
        waitUntil(10_000, "page ${P::class.java.simpleName}") {
            tab.childFragmentManager.fragments.any { it is P && it.view != null }
        }
        return tab.childFragmentManager.fragments.filterIsInstance<P>().first()
    }

    private fun myVideos(tab: VideoServicesFragment): RecyclerView =
        page<VideoChildFragment>(tab).requireView().findViewById(R.id.slideRecyclerVideo)

    private fun names(rv: RecyclerView) = rows(rv).map { it.findViewById<TextView>(R.id.tvVideoNameOne).text.toString() }

    /**
     * first throws NoSuchElementException when no laid-out row has this exact title, so a missing
     * video fails the test here.
     */
    private fun row(rv: RecyclerView, name: String) =
        rows(rv).first { it.findViewById<TextView>(R.id.tvVideoNameOne).text.toString() == name }

    @Test
    fun myVideosAreListedSearchedAndPinned() {
        val tab = openTab()
        val rv = myVideos(tab)
        // The list fills after the tab opens, so the count of 3 is what shows the data has
        // arrived; the next check also fixes the order.
        waitUntil(10_000, "my videos") { rv.adapter?.itemCount == 3 }
        assertEquals(listOf("一元一次方程.mp4", "光的折射.mp4", "古诗两首.mp4"), names(rv))

        val search = page<VideoChildFragment>(tab).requireView().findViewById<EditText>(R.id.etSearch)
        // Rows are read right after setText with no wait, so the search must filter synchronously.
        search.setText("光")
        assertEquals(listOf("光的折射.mp4"), names(rv))
        search.setText("")
        assertEquals(3, names(rv).size)

        // the row's slide button pins it; the reloaded list has it first, marked
        row(rv, "古诗两首.mp4").findViewById<View>(R.id.tvCancelTop).performClick()
        // The pin makes the list reload, so the test waits until the pinned title reaches position
        // 0.
        waitUntil(10_000, "pinned video first") { names(rv).firstOrNull() == "古诗两首.mp4" }
        assertEquals(View.VISIBLE, row(rv, "古诗两首.mp4").findViewById<View>(R.id.iv_at_the_top).visibility)
        assertTrue(VideoStore.videoPins[2]!!.contains(3))
    }

    @Test
    fun protectedVideoOpensOnlyWithItsPassword() {
        val rv = myVideos(openTab())
        waitUntil(10_000, "my videos") { rv.adapter?.itemCount == 3 }
        // Tapping a password-protected video opens SecretKeyDialog instead of starting the player.
        row(rv, "光的折射.mp4").findViewById<View>(R.id.rl_video_item).performClick()
        // getLatestDialog is the most recently shown dialog; the cast fails the test if the tap
        // opened a different kind.
        val dialog = ShadowDialog.getLatestDialog() as SecretKeyDialog
        val key = dialog.findViewById<EditText>(R.id.et_file_secret_key)
        key.setText("0000")
        dialog.findViewById<View>(R.id.sure_button).performClick()
        // A wrong key leaves the dialog open.
        assertTrue(dialog.isShowing)
        key.setText("1234")
        dialog.findViewById<View>(R.id.sure_button).performClick()
        // Runs the main-looper tasks due within the next 1.6 s, so work the right key scheduled on
        // a delay has run before awaitStarted looks for the intent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val intent = awaitStarted(VideoPlayerActivity::class.java)
        // The defaults (0 and -1) differ from the expected values, so a missing extra cannot pass.
        assertEquals(2, intent.getIntExtra("video_id", 0))
        assertEquals(0, intent.getIntExtra("video_type", -1))
    }

    @Test
    fun videoResumesFromItsSavedPositionAndSavesItOnClose() {
        val video = VideoStore.video(1)!!
        // Seeds a saved position of 30 000 ms for video 1 before the list opens.
        VideoRecordUtil.getInstance().insertRecordDao(VideoRecordDao(1, "x", 30_000, "2"))
        val rv = myVideos(openTab())
        waitUntil(10_000, "my videos") { rv.adapter?.itemCount == 3 }
        row(rv, "一元一次方程.mp4").findViewById<View>(R.id.rl_video_item).performClick()
        // The intent the tap started is replayed through a real ActivityController so the player
        // activity actually runs.
        val c = track(Robolectric.buildActivity(VideoPlayerActivity::class.java, awaitStarted(VideoPlayerActivity::class.java)).setup())
        val player = c.get().player!!
        // the length comes from the stand-in's file (X-Content-Duration 125 s)
        waitUntil(10_000, "video opened") { player.getDuration() == video.durationSec * 1000L }
        // At least, not equal: playback may already have moved past the 30 000 ms start.
        assertTrue(player.currentPosition >= 30_000)
        // The shown title drops the .mp4 extension of the list's name.
        assertEquals("一元一次方程", c.get().findViewById<TextView>(R.id.tv_screen_name).text.toString())

        // the more menu pins the video on the server
        c.get().findViewById<View>(R.id.iv_video_detail).performClick()
        val more = c.get().awaitDialog<VideoPlayerMoreFragment>()
        more.requireView().findViewById<View>(R.id.tv_at_the_top).performClick()
        // The ?. and == true let this check run before VideoStore has any entry under key 2.
        waitUntil(10_000, "pinned") { VideoStore.videoPins[2]?.contains(1) == true }

        // 保存至相册 saves the video's own file (type 0), not the resource of the same id
        waitUntil(10_000, "menu closed") { more.view == null }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        c.get().findViewById<View>(R.id.iv_video_detail).performClick()
        c.get().awaitDialog<VideoPlayerMoreFragment>().requireView().findViewById<View>(R.id.tv_other_apps).performClick()
        waitUntil(10_000, "saved") { "已成功保存至相册-视频" in toastTexts() }
        // The saved file must match the video's bytes exactly, at the download path built from id
        // 1, its name and mp4.
        assertArrayEquals(video.bytes, File(FileOpenUtil.getDownloadVideoPath(1, video.name, "mp4")).readBytes())

        // 80 000 ms can be told apart from the seeded 30 000, so the check below shows the
        // position was saved on close.
        player.seekTo(80_000)
        // Empties closers because this test closes the player itself below.
        closers.clear()
        // The record is read right after destroy with no wait, so closing must write the position
        // synchronously.
        c.pause().stop().destroy()
        val saved = VideoRecordUtil.getInstance().queryRecordById(1, "2")
        assertTrue("saved ${saved.playerTime}", saved.playerTime >= 80_000)
    }

    @Test
    fun liveBroadcastIsWatchedInItsRoom() {
        val tab = openTab()
        // the second tab title shows the live page
        val titles = tab.requireView().findViewById<MagicIndicator>(R.id.view_indicator)
        // The indicator's titles in layout order: the video page, then the live page.
        assertEquals(listOf("视频", "直播"), textsUnder(titles))
        findText(titles, "直播")!!.performClick()
        // Tapping the second title must move the pager to index 1.
        assertEquals(1, tab.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_content).currentItem)

        val live = page<LiveBroadcastChildFragment>(tab)
        val rv = live.requireView().findViewById<RecyclerView>(R.id.rv_liveBroadcast)
        waitUntil(10_000, "live list") { rv.adapter?.itemCount == 4 }
        val card = rows(rv).first { it.findViewById<TextView>(R.id.tv_video_name).text.toString() == "101教室 教师机位" }
        // No viewer has joined yet, so the card shows 0.
        assertEquals("0", card.findViewById<TextView>(R.id.tv_online_people_num).text.toString())
        card.performClick()
        val intent = awaitStarted(VideoPlayerActivity::class.java)
        // A live card starts the player with video_type 2, where a saved video used 0.
        assertEquals(2, intent.getIntExtra("video_type", -1))

        val c = track(Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup())
        // joining the room (login socket, server 3.6) counts the viewer
        waitUntil(10_000, "joined the room") { VideoStore.onlineCount(1) == 1 }
        waitUntil(10_000, "stream playing") {
            // The test takes iv_trumb turning GONE as the stream having started.
            c.get().findViewById<View>(R.id.iv_trumb).visibility == View.GONE
        }
        // Stopping without destroying is enough to leave the room; tearDown still destroys the
        // tracked controller.
        c.pause().stop()
        waitUntil(10_000, "left the room") { VideoStore.onlineCount(1) == 0 }
    }

    @Test
    fun videoWhoseTranscodingFailedIsNotPlayed() {
        val rv = myVideos(openTab())
        waitUntil(10_000, "my videos") { rv.adapter?.itemCount == 3 }
        // Transcoding failed for this video, so the player shows the failure view, hides the video
        // screen and creates no player.
        row(rv, "古诗两首.mp4").findViewById<View>(R.id.rl_video_item).performClick()
        val c = track(Robolectric.buildActivity(VideoPlayerActivity::class.java, awaitStarted(VideoPlayerActivity::class.java)).setup())
        assertEquals(View.VISIBLE, c.get().findViewById<View>(R.id.cl_transcoding_failure_content).visibility)
        assertEquals(View.GONE, c.get().findViewById<View>(R.id.app_video_screen).visibility)
        assertEquals(null, c.get().player)
    }

    /**
     * Walks the tree depth-first in child order and returns the first TextView whose whole text
     * equals text, or null; Buttons count, as they extend TextView.
     */
    private fun findText(v: View, text: String): View? = when (v) {
        is TextView -> v.takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }
}
