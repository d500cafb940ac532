/*
 * Drives MainActivity's console tab on a server at StandInServer.DEFAULT_VERSION, where tab 0 is
 * ConsoleFragment3_5, and checks two things: taps reach the room held by ConsoleEndpoints, and the
 * screen follows the room's answers. Each test opens a ConsoleTab through open. It logs in, runs
 * the optional before block to change room 1 before the activity exists, and waits for the socket
 * login and the first device state. tearDown closes the tab. Checks pair a view action with until,
 * which pumps the main looper until the room or the view changes, then read sent, the command data
 * per actioncode in order. The A/C, projector, lift screen and custom button checks are shared
 * through ConsoleTesting.
 */
package com.branevia.futureclassroom.console

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.console.server3_5.ConsoleFragment3_5
import com.branevia.futureclassroom.mvpmodule.scenes.ScenesActivity
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.widget.CanClosedFlowLayout
import com.branevia.futureclassroom.widget.MySeekBar
import com.branevia.futureclassroom.widget.NavigationTab
import com.branevia.futureclassroom.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ConsoleEndpoints
import standin.StandInServer

/** The console on a 3.5+ server: tab 0 is ConsoleFragment3_5. */
@RunWith(RobolectricTestRunner::class)
class Console35Test {

    /**
     * Kept so tearDown can close the tab even when a test fails partway; it stays null if a test
     * builds nothing.
     */
    private var tab: ConsoleTab? = null

    /**
     * before runs after the session login and before MainActivity is built, so room 1 edits made
     * there are what the console first loads. awaitRoom then waits up to 15 s for a login with
     * room 1's MAC and up to 10 s for its state request.
     */
    private fun open(before: () -> Unit = {}): ConsoleTab =
        ConsoleTab(StandInServer.DEFAULT_VERSION, before).also { tab = it; it.awaitRoom() }

    @After
    fun tearDown() {
        // close pauses, stops and destroys the activity, ignoring failures, then tears the session
        // down so the next test starts without one.
        tab?.close()
    }

    /**
     * fragment returns the first fragment of that type and throws if the activity holds none, so
     * this only works where tab 0 is ConsoleFragment3_5.
     */
    private fun console(t: ConsoleTab) = t.fragment<ConsoleFragment3_5>()
    private fun <V : View> ConsoleTab.find(id: Int): V = view().findViewById(id)

    @Test
    fun choosingAClassroomLogsInToItsConsole() {
        val t = open()
        assertEquals("101教室", t.find<TextView>(R.id.tvConsoleTopCls).text.toString())
        // Opens the title's popup and clicks the classroom row at position on a view freshly built
        // by the adapter, so the row's own click listener runs rather than the ListView's item
        // click.
        fun choose(position: Int) {
            t.find<View>(R.id.tvConsoleTopCls).performClick()
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            // On this version the popup's content is a ViewGroup whose first child is the list.
            val list = (popup.contentView as android.view.ViewGroup).getChildAt(0) as ListView
            list.adapter.getView(position, null, list).findViewById<View>(R.id.rlConsoleClsRoom).performClick()
        }

        // the current classroom again: nothing reloads, so its sensors stay shown
        choose(0)
        // settle waits a fixed time for any reload to happen; the sensor chip still showing
        // afterwards shows none did.
        settle()
        assertTrue(visibleTexts(t.find<CanClosedFlowLayout>(R.id.flow_status)).contains("23.5℃"))

        choose(1)

        // Only the newest login counts, so the earlier login to room 1 does not satisfy the wait.
        until("login to room 2", 15_000) { logins().lastOrNull() == ConsoleEndpoints.room(2).mac }
        assertEquals("102教室", t.find<TextView>(R.id.tvConsoleTopCls).text.toString())
        // A single request to the classroom list means the switch reused the list loaded at start.
        assertEquals(1, StandInServer.requestsTo("/api/school/get_classroom_list").size)
    }

    @Test
    fun roomStatusAndSensorsFollowTheReports() {
        // Room 1 starts online with seeded sensor values; turning it offline must change the
        // status label and disable the HDMI volume bar.
        val t = open()
        val status = t.find<NavigationTab>(R.id.navTbConsoleStatus)
        assertTrue(visibleTexts(status).contains("在线"))
        val chips = visibleTexts(t.find<CanClosedFlowLayout>(R.id.flow_status))
        // The chip texts are the failure message, so a failing run prints what was actually shown.
        assertTrue(chips.toString(), chips.containsAll(listOf("23.5℃", "24.1℃", "620ppm", "已关闭", "有人", "正常")))

        ConsoleEndpoints.setOnline(1, false)
        until { visibleTexts(status).contains("离线") }
        assertFalse(t.find<MySeekBar>(R.id.sbHDMIVolume).isEnabled)
    }

    @Test
    fun switchingTheSourceChangesTheRoomState() {
        val t = open()
        // Desktop PC is selected at start. The laptop tap must send exactly one media change,
        // whose data is the JSON string notebook, and the room must record it.
        assertTrue(t.find<NavigationTab>(R.id.navTDesktopPc).isSelected)
        t.find<View>(R.id.navTLaptop).performClick()
        until { t.find<NavigationTab>(R.id.navTLaptop).isSelected }
        assertEquals(listOf("\"notebook\""), sent("execute_media_change_control"))
        assertEquals("notebook", ConsoleEndpoints.room(1).mediaStatus)
        assertFalse(t.find<NavigationTab>(R.id.navTDesktopPc).isSelected)
    }

    @Test
    fun projectorAndScreenRowsSendTheirCommands() {
        // func_0 on devices 21 and 26 is the state the shared check waits to see as on before it
        // turns them off.
        val t = open { ConsoleEndpoints.room(1).diy[21]!!.func = "func_0"; ConsoleEndpoints.room(1).diy[26]!!.func = "func_0" }
        val list = t.find<RecyclerView>(R.id.recyclerDeviceContent)
        // the rows show the room's state (projector on, lift screen up) and act on the first tap
        projectorAndLiftScreenFollowTheRoom(list, ConsoleEndpoints.room(1))
        // Device 15's down button sends one rfdevice_control with that cmd string, and the room's
        // first RF state for 15 becomes 0.
        rowOf(list, 15).findViewById<View>(R.id.tvProjectionScreenDown).performClick()
        until { ConsoleEndpoints.room(1).rfStates[15]!![0] == 0f }
        assertEquals(listOf("{\"cmd\":\"=15,Q1#\"}"), sent("rfdevice_control"))
    }

    @Test
    fun volumesAndMutesReachTheRoom() {
        val t = open()
        val hdmi = t.find<MySeekBar>(R.id.sbHDMIVolume)
        // Setting progress alone sends nothing; the test calls onStopTrackingTouch itself, as the
        // end of a drag would.
        hdmi.progress = 70
        console(t).onStopTrackingTouch(hdmi)
        // Waits for the label to read 70 and the bar to be enabled again before checking that the
        // room stored 70.
        until { t.find<TextView>(R.id.tvHDMIVolume).text.toString() == "70" && hdmi.isEnabled }
        assertEquals(70, ConsoleEndpoints.room(1).hdmiVolume)

        // Turning the hanging mic mute switch on must show ON and set the room's dMikeVolume to 0.
        t.find<SwitchButton>(R.id.switch_hanging_mic_mute).setOpen(true, true)
        until { t.find<TextView>(R.id.switch_hanging_mic_text).text.toString() == "ON" }
        assertEquals(0, ConsoleEndpoints.room(1).dMikeVolume)
    }

    @Test
    fun deviceRowsControlLightsAirConditionerOpsRecorderAndIot() {
        // funcArg 24&1 starts the A/C on at 24 with wind 1, the state airConditionerFollowsTheRoom
        // begins from.
        val t = open { ConsoleEndpoints.room(1).diy[22]!!.funcArg = "24&1" }
        val list = t.find<RecyclerView>(R.id.recyclerDeviceContent)
        val room = ConsoleEndpoints.room(1)

        // Device 11's one-key switch turns off: the room's first RF state goes to 0 and the switch
        // reads closed.
        rowOf(list, 11).findViewById<View>(R.id.sbDeviceOneKey).performClick()
        until { room.rfStates[11]!![0] == 0f && !rowOf(list, 11).findViewById<SwitchButton>(R.id.sbDeviceOneKey).isOpen() }

        airConditionerFollowsTheRoom(list, room)

        // The OPS open button on device 24 sets opsSwitchState to 0. The start button on device 25
        // makes the recorder row show its recording label.
        rowOf(list, 24).findViewById<View>(R.id.tv_ops_open).performClick()
        until { room.opsSwitchState == 0 }
        rowOf(list, 25).findViewById<View>(R.id.ivStart).performClick()
        until { rowOf(list, 25).findViewById<TextView>(R.id.tvStart).text.toString() == "录制中" }

        // The three-light panel's id is looked up in the adapter's first item that carries panel
        // data; first throws if the room has no such device.
        val panel = (list.adapter as com.branevia.futureclassroom.mvpmodule.console.devicecontrol.DeviceAdapter)
            .data.first { it.threeLightPanelData != null }
        rowOf(list, panel.id).findViewById<View>(R.id.navProjectorClose).performClick()
        // The panel's off button must set switch_1 of that IoT device to 0 in the room.
        until { room.iot["24E124756B010001"]!!.get("switch_1").asInt == 0 }

        customButtonRunsItsFunction(list, room)
    }

    @Test
    fun scenesSwitchFromTheStripAndFromScenesActivity() {
        val t = open()
        val strip = t.find<RecyclerView>(R.id.recyclerScenes)
        // The strip must first hold four scenes. It has no window, so layout at 2000 px wide is
        // what creates view holders to click.
        until { (strip.adapter?.itemCount ?: 0) == 4 }
        layout(strip, 2000)
        // Position 2 is scene_3: one execute_scene carrying its id is sent, the room's class mode
        // becomes scene_3 and the item then shows selected.
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        until { ConsoleEndpoints.room(1).classMode == "scene_3" }
        // The strip is laid out again on each poll so the holder shows the adapter's latest
        // binding.
        until { layout(strip, 2000); strip.findViewHolderForAdapterPosition(2)?.itemView?.isSelected == true }
        assertEquals(listOf("{\"id\":\"scene_3\"}"), sent("execute_scene"))
        // the built-in scenes show the icons whose numbers the code gives (2131624043, 2131624051)
        assertEquals(listOf(R.drawable.img_console_scenes_clockin_i, R.drawable.img_console_scenes_clockout_i), (0..1).map {
            // Robolectric records the resource a drawable was created from, which lets the icons
            // be compared by id.
            shadowOf(strip.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.ivConsoleScenesIcon).background).createdFromResId
        })

        // The scenes icon starts ScenesActivity. Robolectric does not launch started activities
        // itself, so the test builds it from the intent awaitStarted returns.
        t.find<View>(R.id.ivConsoleScenesIcon).performClick()
        val scenes = Robolectric.buildActivity(ScenesActivity::class.java, awaitStarted(ScenesActivity::class.java)).setup().get()
        val more = scenes.findViewById<RecyclerView>(R.id.recyclerMoreScenes)
        layout(more, 1080)
        // Position 1 of the full list is class over. It sends execute_class_over with that JSON
        // string, and the room's mode becomes class_over.
        more.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        until { ConsoleEndpoints.room(1).classMode == "class_over" }
        until { layout(more, 1080); more.findViewHolderForAdapterPosition(1)?.itemView?.isSelected == true }
        assertEquals(listOf("\"class_over\""), sent("execute_class_over"))
    }

    @Test
    fun aScreenCastTakeoverRequestIsAnsweredFromTheDialog() {
        open()
        // A throw_control_request pushed to room 1 must open the confirm dialog, and confirming
        // must answer with allow.
        ConsoleEndpoints.pushToRoom(1, "throw_control_request", "")
        var dialog: android.app.Dialog? = null
        // Polls for the newest dialog that is showing and holds the confirm button, ignoring any
        // other dialog that is the latest.
        until { dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialog_new_confirm) != null }; dialog != null }
        dialog!!.findViewById<View>(R.id.dialog_new_confirm).performClick()
        until { sent("throw_control_response") == listOf("\"allow\"") }
    }

    // ------------------------------------------------------------------ faults

    @Test
    fun aDisabledConsoleRefusesControl() {
        // With room 1's status set to 2 before start, the status tab shows the disabled label. A
        // source tap must then only toast and send no media change.
        val t = open { ConsoleEndpoints.room(1).status = 2 }
        until { visibleTexts(t.find(R.id.navTbConsoleStatus)).contains("禁用") }
        t.find<View>(R.id.navTLaptop).performClick()
        // settle, not until: the check is that nothing is sent, so the test waits a fixed time for
        // any send to happen.
        settle()
        assertTrue(toastTexts().contains("控制台已被禁用，无法操作"))
        assertTrue(sent("execute_media_change_control").isEmpty())
    }

    @Test
    fun airConditionerButtonsWaitUntilItIsOn() {
        val t = open()
        val list = t.find<RecyclerView>(R.id.recyclerDeviceContent)
        // Without turning device 22 on first, the + button must only toast and send no
        // execute_diydev command.
        rowOf(list, 22).findViewById<View>(R.id.civAirPlus).performClick()
        settle()
        assertTrue(toastTexts().contains("请先打开空调"))
        assertTrue(sent("execute_diydev").isEmpty())
    }

    @Test
    fun noControllableClassroomShowsTheEmptyPage() {
        // Not open(): with no classroom there is no login, so awaitRoom would time out. The tab is
        // still stored so tearDown closes it.
        val t = ConsoleTab(StandInServer.DEFAULT_VERSION) {
            // An empty classroom list must show the exception page, hide the content and never log
            // the socket in.
            StandInServer.http("/api/school/get_classroom_list") { StandInServer.ok(emptyList<Any>()) }
        }.also { tab = it }
        until { t.find<View>(R.id.icConsoleException).visibility == View.VISIBLE }
        assertEquals(View.GONE, t.find<View>(R.id.nsContent).visibility)
        assertTrue(logins().isEmpty())
    }

    /**
     * Measures v exactly width wide and at most 2000 px tall, then lays it out, so a windowless
     * RecyclerView creates holders for the positions that fit.
     */
    private fun layout(v: View, width: Int) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, width, v.measuredHeight)
    }
}
