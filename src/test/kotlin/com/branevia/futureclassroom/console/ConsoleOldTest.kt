/*
 * Runs the console flows against a server at version 3.4, where tab 0 is ConsoleFragment and
 * device rows are shown in DeviceActivity instead of on the console page. open and tearDown work
 * as in the 3.5 tests: ConsoleTab logs in at 3.4, runs the before block, builds MainActivity and
 * waits for room 1's socket login and state. Each test acts through views, then uses until to wait
 * for ConsoleEndpoints' room or the view to change, and reads sent commands by actioncode. The
 * A/C, projector, lift screen and custom button checks from ConsoleTesting run here inside
 * DeviceActivity.
 */
package com.branevia.futureclassroom.console

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.console.ConsoleFragment
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.DeviceActivity
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.widget.NavigationTab
import com.branevia.futureclassroom.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ConsoleEndpoints

/** The console on a server below 3.5: tab 0 is ConsoleFragment, classrooms stored through GreenDAO. */
@RunWith(RobolectricTestRunner::class)
class ConsoleOldTest {

    /**
     * Held so tearDown can close the tab after a failing test; null if none was opened.
     */
    private var tab: ConsoleTab? = null

    /**
     * Version 3.4 puts the app on the paths below 3.5, so tab 0 is ConsoleFragment.
     */
    private fun open(before: () -> Unit = {}): ConsoleTab = ConsoleTab("3.4", before).also { tab = it; it.awaitRoom() }

    @After
    fun tearDown() {
        // Destroys the activity, ignoring failures, and ends the session after every test.
        tab?.close()
    }

    /**
     * Searches the view of the activity's first fragment, which here is the console tab.
     */
    private fun <V : View> ConsoleTab.find(id: Int): V = view().findViewById(id)

    @Test
    fun storedClassroomsAreChosenFromTheTitle() {
        val t = open()
        assertEquals("101教室", t.find<TextView>(R.id.tvConsoleTopCls).text.toString())
        // The second line under the title shows room 1's class name.
        assertEquals("三年级一班", t.find<TextView>(R.id.tvConsoleClsCount).text.toString())

        t.find<View>(R.id.tvConsoleTopCls).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // Here the popup's content view is the ListView itself, with no wrapping group.
        val list = popup.contentView as android.widget.ListView
        list.adapter.getView(1, null, list).findViewById<View>(R.id.rlConsoleClsRoom).performClick()

        // Waits up to 15 s for the newest login to carry room 2's MAC, then checks the title
        // followed.
        until("login to room 2", 15_000) { logins().lastOrNull() == ConsoleEndpoints.room(2).mac }
        assertEquals("102教室", t.find<TextView>(R.id.tvConsoleTopCls).text.toString())
    }

    @Test
    fun onlyATs9220RoomOffersToBecomeScreenManager() {
        // Room 1's menu hides the screen item. After switching to room 2, whose device type is
        // TS-9220, the item shows, and confirming it sends report_device_info.
        val t = open()
        val app = RuntimeEnvironment.getApplication()
        fun screenItem(): View {
            // Each call taps the menu open and takes the item from the newest popup, so after the
            // room change the item is read from a freshly opened menu.
            t.find<View>(R.id.ivConsoleTopMenu).performClick()
            return shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.tvMenuItemScreen)
        }
        assertEquals(View.GONE, screenItem().visibility)
        t.find<View>(R.id.ivConsoleTopMenu).performClick()

        t.find<View>(R.id.tvConsoleTopCls).performClick()
        val list = shadowOf(app).latestPopupWindow.contentView as android.widget.ListView
        list.adapter.getView(1, null, list).findViewById<View>(R.id.rlConsoleClsRoom).performClick()
        // GlobalData.deviceType follows room 2's data; settle then lets the screen catch up before
        // the menu is opened again.
        until("room 2's device type", 15_000) { GlobalData.deviceType == "TS-9220" }
        settle()
        val item = screenItem()
        assertEquals(View.VISIBLE, item.visibility)
        item.performClick()
        // Clicks confirm on the newest dialog at once, without waiting for it to show.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_new_confirm).performClick()
        until("the request to become screen manager") { sent("report_device_info").isNotEmpty() }
    }

    @Test
    fun statusAndSensorsAreShown() {
        val t = open()
        until { visibleTexts(t.find(R.id.navTbConsoleStatus)).contains("在线") }
        // LLCelsius may be missing or hidden at first, hence the null-safe wait before its texts
        // are read.
        until { t.view().findViewById<View>(R.id.LLCelsius)?.visibility == View.VISIBLE }
        assertTrue(visibleTexts(t.find(R.id.LLCelsius)).containsAll(listOf("23.5℃", "45.0%", "12μg/m3")))
        ConsoleEndpoints.setOnline(1, false)
        until { visibleTexts(t.find(R.id.navTbConsoleStatus)).contains("离线") }
    }

    @Test
    fun switchingTheSourceChangesTheRoomState() {
        val t = open()
        // The video booth tab must become selected and set the room's media status to showcase.
        t.find<View>(R.id.natTVideoBooth).performClick()
        until { t.find<NavigationTab>(R.id.natTVideoBooth).isSelected }
        assertEquals("showcase", ConsoleEndpoints.room(1).mediaStatus)
    }

    @Test
    fun projectorAndCurtainFollowTheRoom() {
        val t = open()
        // Turning the projector switch on sends execute_projector_open with the JSON string open
        // and sets projectorStatus to projector_open.
        t.find<SwitchButton>(R.id.sbProjector).setOpen(true, true)
        until { ConsoleEndpoints.room(1).projectorStatus == "projector_open" }
        assertEquals(listOf("\"open\""), sent("execute_projector_open"))

        // Curtain down must turn selected and leave the room's screenStatus at down.
        t.find<View>(R.id.ivCurtainDecline).performClick()
        until { t.find<ImageButton>(R.id.ivCurtainDecline).isSelected }
        assertEquals("down", ConsoleEndpoints.room(1).screenStatus)
    }

    @Test
    fun theChosenAudioDeviceVolumeIsSent() {
        val t = open()
        // Show device, then the IP broadcast row, select the audio device whose bar is shown; its
        // label starts at 40.
        t.find<View>(R.id.ivShowDevice).performClick()
        t.find<View>(R.id.rlConsoleIpBroadcast).performClick()
        val bar = t.find<SeekBar>(R.id.sbConsoleVolume)
        assertEquals("40", t.find<TextView>(R.id.tvProgressText).text.toString())
        // As on 3.5, setting progress sends nothing; the volume goes out from onStopTrackingTouch,
        // called here as a drag's end would.
        bar.progress = 65
        t.fragment<ConsoleFragment>().onStopTrackingTouch(bar)
        until { ConsoleEndpoints.room(1).ipVolume == 65 }
        assertEquals(listOf("65"), sent("execute_IP_Broadcast_Audio_Control"))
    }

    @Test
    fun deviceActivityControlsTheRoomsDevices() {
        // The before block puts the A/C on at 24 with wind 1 and sets the projector and lift
        // screen to func_0, the states the shared checks start from.
        val t = open { ConsoleEndpoints.room(1).diy.run { this[22]!!.funcArg = "24&1"; this[21]!!.func = "func_0"; this[26]!!.func = "func_0" } }
        t.find<View>(R.id.ivConsoleDeviceIcon).performClick()
        // DeviceActivity is built from the intent the device icon started, since Robolectric does
        // not launch it.
        val devices = Robolectric.buildActivity(DeviceActivity::class.java, awaitStarted(DeviceActivity::class.java)).setup().get()
        val list = devices.findViewById<RecyclerView>(R.id.recyclerDeviceContent)
        val room = ConsoleEndpoints.room(1)

        // Device 12's first key turns on. The room's first RF state becomes 1 and one
        // rfdevice_control with that cmd is sent, and only then does the switch read open.
        rowOf(list, 12).findViewById<View>(R.id.sbDeviceTwoKeyOne).performClick()
        until { room.rfStates[12]!![0] == 1f }
        assertEquals(listOf("{\"cmd\":\"=12,N1#\"}"), sent("rfdevice_control"))
        until { rowOf(list, 12).findViewById<SwitchButton>(R.id.sbDeviceTwoKeyOne).isOpen() }

        // Curtain stop on device 14 sets the room's first RF state to 0.5.
        rowOf(list, 14).findViewById<View>(R.id.tvCurtainEquipmentStop).performClick()
        until { room.rfStates[14]!![0] == 0.5f }

        airConditionerFollowsTheRoom(list, room)
        projectorAndLiftScreenFollowTheRoom(list, room)
        customButtonRunsItsFunction(list, room)
    }

    @Test
    fun sceneStripSendsClassOver() {
        val t = open()
        val strip = t.find<RecyclerView>(R.id.recyclerScenes)
        until { (strip.adapter?.itemCount ?: 0) == 4 }
        // Holders exist only after layout, so the strip is laid out before the click.
        layout(strip)
        // Position 1 is class over here too; the item shows selected once the room's mode follows.
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        until { ConsoleEndpoints.room(1).classMode == "class_over" }
        until { layout(strip); strip.findViewHolderForAdapterPosition(1)?.itemView?.isSelected == true }
        // the built-in scenes' icons by the numbers the code gives them (2131624043, 2131624049)
        assertEquals(listOf(R.drawable.img_console_scenes_clockin_i, R.drawable.img_console_scenes_clockout_h), (0..1).map {
            shadowOf(strip.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.ivConsoleScenesIcon).background).createdFromResId
        })
    }

    /**
     * Fixed at 2000 px wide and at most 400 tall, unlike the 3.5 helper, which takes the width.
     */
    private fun layout(v: ViewGroup) {
        v.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 2000, v.measuredHeight)
    }
}
