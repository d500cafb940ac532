/*
 * Covers class monitoring and the phone's own live broadcast, checked against VideoStore and
 * VideoIngest. Monitoring fetches the classroom's recorders through Retrofit and passes them to
 * ClassMonitoringActivity through its static list. Broadcasting goes from LiveBroadcastActivity to
 * StartBroadcastActivity through startFromLiveScreen, using the Intent that awaitStarted captures.
 * Every activity is registered with track, so tearDown destroys them newest first before
 * TestSession.tearDown closes the sockets.
 */
package com.branevia.futureclassroom.video

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.LiveBroadcastChildFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor.ClassMonitoringActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor.SelectClassMonitorFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast.LiveBroadcastActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast.StartBroadcastActivity
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import org.junit.After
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
import standin.VideoIngest
import standin.VideoStore

/** Class monitoring and the phone's own live broadcast. */
@RunWith(RobolectricTestRunner::class)
class VideoLiveTest {
    /**
     * Cleanup actions registered by track; tearDown runs them newest first, each in runCatching.
     */
    private val closers = mutableListOf<() -> Unit>()

    @Before
    fun setUp() {
        // Logs in with the default teacher account, so StandInServer is started and reset for each
        // test.
        TestSession.login()
        GlobalData.setEnterAppFromStartUpActivity(true)
    }

    @After
    fun tearDown() {
        closers.reversed().forEach { runCatching(it) }
        TestSession.tearDown()
    }

    private fun <T : android.app.Activity> track(c: ActivityController<T>): ActivityController<T> =
        c.also { closers.add { it.pause().stop().destroy() } }

    @Test
    fun classMonitorPlaysTheRoomsCamerasAndSwitches() {
        // what the console's monitor entry does: the classroom's recorders, then the screen
        val monitors = Retrofit.API.getMonitorForClassId(1).blockingFirst().data.data!!
        // The list must be set before the activity is built. blockingFirst loads it synchronously
        // on the test thread.
        ClassMonitoringActivity.availableClassMonitorList = ArrayList<LiveBroadcastListBean>(monitors)
        val c = track(Robolectric.buildActivity(ClassMonitoringActivity::class.java).setup())
        val title = c.get().findViewById<TextView>(R.id.app_video_title)
        // The title shows the first recorder the server returned.
        assertEquals("101教室 教师机位", title.text.toString())
        waitUntil(10_000, "stream playing") { c.get().findViewById<View>(R.id.iv_trumb).visibility == View.GONE }

        c.get().findViewById<View>(R.id.app_video_menu_monitor).performClick()
        val picker = c.get().awaitDialog<SelectClassMonitorFragment>()
        val items = rows(picker.requireView().findViewById<RecyclerView>(R.id.rv_select_class_monitor))
        // The picker lists both cameras in server order, each row being a TextView.
        assertEquals(listOf("101教室 教师机位", "101教室 学生机位"), items.map { (it as TextView).text.toString() })
        // Tapping the second camera replaces the stream and the title.
        items[1].performClick()
        waitUntil(5_000, "switched camera") { title.text.toString() == "101教室 学生机位" }
    }

    @Test
    fun pinnedLiveListShowsEachCardOnce() {
        val (c, live) = host(LiveBroadcastChildFragment())
        track(c)
        val rv = live.requireView().findViewById<RecyclerView>(R.id.rv_liveBroadcast)
        // The wait for four items means the list has loaded.
        waitUntil(10_000, "live list") { rv.adapter?.itemCount == 4 }
        // Pins the last recorder so the reordering shows: it moves from last to first.
        val last = VideoStore.recorders.last().name
        rows(rv).last().findViewById<View>(R.id.iv_detail).performClick()
        // The row's detail button opens a popup window; its layoutTop entry sends the pin.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.layoutTop).performClick()
        waitUntil(10_000, "the pin's badge") { rows(rv).any { it.findViewById<View>(R.id.tv_live_top).visibility == View.VISIBLE } }
        // the server lists the pinned card first, then the others in their order
        assertEquals(listOf(last) + VideoStore.recorders.map { it.name }.dropLast(1),
            rows(rv).map { it.findViewById<TextView>(R.id.tv_video_name).text.toString() })
    }

    private fun startFromLiveScreen(name: String): ActivityController<StartBroadcastActivity> {
        // The live screen is tracked too, so it is destroyed along with the broadcast screen.
        val live = track(Robolectric.buildActivity(LiveBroadcastActivity::class.java).setup())
        live.get().findViewById<EditText>(R.id.etStartForWhat).setText(name)
        live.get().findViewById<View>(R.id.tvStartBroadcast).performClick()
        // Robolectric records the start rather than opening the activity, so the test builds
        // StartBroadcastActivity from the captured Intent.
        val intent = awaitStarted(StartBroadcastActivity::class.java)
        return track(Robolectric.buildActivity(StartBroadcastActivity::class.java, intent).setup())
    }

    @Test
    fun phoneLiveBroadcastPushesToTheReturnedAddressAndCloses() {
        val c = startFromLiveScreen("公开课直播")
        val state = c.get().findViewById<TextView>(R.id.tvLiveBroadcastState)
        // Waits up to 20 seconds, because the broadcast is live only after the server has returned
        // a push address.
        waitUntil(20_000, "broadcasting") { state.text.toString() == "直播中" }
        val live = VideoStore.phoneLiveOf(2)!!
        assertEquals("公开课直播", c.get().findViewById<TextView>(R.id.tvLiveBroadcastName).text.toString())
        // The push path is /live/r followed by the id of the live record the server created.
        assertTrue(VideoIngest.livePaths().contains("/live/r${live.id}"))

        c.get().findViewById<View>(R.id.ivLiveBroadcasting).performClick()
        // Closing asks for confirmation, and the latest dialog's confirm button is tapped.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_new_confirm).performClick()
        waitUntil(10_000, "closed") { c.get().isFinishing }
        // Closing removes the live record on the server, and the push to VideoIngest then ends.
        assertEquals(null, VideoStore.phoneLiveOf(2))
        waitUntil(5_000, "push ended") { VideoIngest.livePaths().isEmpty() }
    }

    @Test
    fun liveDeletedOnTheServerEndsTheBroadcast() {
        val c = startFromLiveScreen("班会")
        val state = c.get().findViewById<TextView>(R.id.tvLiveBroadcastState)
        waitUntil(20_000, "broadcasting") { state.text.toString() == "直播中" }
        // an administrator deletes it; the 5-second check notices
        VideoStore.recorders.remove(VideoStore.phoneLiveOf(2)!!)
        // The 15-second wait covers at least one run of the 5-second check.
        waitUntil(15_000, "closed") { c.get().isFinishing }
        assertTrue(toastTexts().contains("直播已被删除"))
    }

    @Test
    fun liveWithoutANameIsRefused() {
        // An empty name is submitted through the same path as a valid one.
        val c = startFromLiveScreen("")
        waitUntil(10_000, "refusal") { toastTexts().contains("直播名称不能为空") }
        // After the refusal the broadcast state stays hidden and VideoIngest receives no publish.
        assertEquals(View.GONE, c.get().findViewById<View>(R.id.tvLiveBroadcastState).visibility)
        assertTrue(VideoIngest.publishes.isEmpty())
    }
}
