package com.branevia.futureclassroom.console

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.DeviceAdapter
import com.branevia.futureclassroom.widget.SwitchButton
import org.junit.Assert.assertEquals
import standin.ConsoleRoom
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.testing.TestSession
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import standin.ConsoleEndpoints
import standin.StandInServer

/** MainActivity after login on [version], showing tab 0 (the console) logged in to room 1. */
class ConsoleTab(version: String, before: () -> Unit = {}) {
    val controller: ActivityController<MainActivity>

    init {
        // the classroom chosen by an earlier test of this JVM is kept in GlobalData
        GlobalData.emptyClassroom()
        TestSession.login(version = version)
        before()
        GlobalData.setEnterAppFromStartUpActivity(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    val activity: MainActivity get() = controller.get()

    inline fun <reified F : Fragment> fragment(): F =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().first()

    fun view(): View = activity.supportFragmentManager.fragments.first().requireView()

    /** Waits until the console socket logged in with the room's MAC and the room's state came. */
    fun awaitRoom(roomId: Int = 1) {
        val mac = ConsoleEndpoints.room(roomId).mac
        until("console login to room $roomId", 15_000) { logins().lastOrNull() == mac }
        until("the room's device state", 10_000) {
            StandInServer.receivedOn(ConsoleEndpoints.PORT, "edudevice_get_state").isNotEmpty()
        }
        settle()
    }

    fun close() {
        runCatching { controller.pause().stop().destroy() }
        TestSession.tearDown()
    }
}

/** MACs the app logged in with on the console socket, in order. */
fun logins(): List<String> = StandInServer.receivedOn(ConsoleEndpoints.PORT, "login")
    .map { JSONObject(it.text).optString("data") }

/** Data of the console commands the app sent with this actioncode, in order. */
fun sent(code: String): List<String> = ConsoleEndpoints.commands.filter { it.first == code }.map { it.second }

/** Runs the main looper, its clock advancing (delayed posts, animations), until [cond] holds. */
fun until(what: String = "condition", timeoutMs: Long = 15_000, cond: () -> Boolean) {
    val end = System.nanoTime() / 1_000_000 + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (cond()) return
        if (System.nanoTime() / 1_000_000 > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Lets the socket's answers arrive and the screen follow them (about [ms] real time). */
fun settle(ms: Long = 600) {
    repeat((ms / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** The first view under [root] showing exactly [text]. */
fun viewWithText(root: View, text: String): View? {
    if (root is TextView && root.text?.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
    return null
}

/** Texts of the visible TextViews under [root]. */
fun visibleTexts(root: View): List<String> = when {
    root.visibility != View.VISIBLE -> emptyList()
    root is TextView -> listOf(root.text.toString())
    root is ViewGroup -> (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) }
    else -> emptyList()
}

/** Lays out a device list fully (it sits in a scroll view) and returns the row of device [id]. */
fun rowOf(list: RecyclerView, id: Int): View {
    var row: View? = null
    until("device row $id", 10_000) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 1080, list.measuredHeight)
        val pos = (list.adapter as DeviceAdapter).data.indexOfFirst { it.id == id }
        row = if (pos < 0) null else list.findViewHolderForAdapterPosition(pos)?.itemView
        row != null
    }
    return row!!
}

/** The A/C row (device 22, on at 24 with wind 1 in [room]) shows the room's state; its +, wind
 * speed, swing and switch (off, then on again) reach the room, and the row follows the room's answer. */
fun airConditionerFollowsTheRoom(list: RecyclerView, room: ConsoleRoom) {
    fun row() = rowOf(list, 22)
    until("the A/C on at 24") {
        row().findViewById<SwitchButton>(R.id.sbAirConditionProjector).isOpen() &&
            row().findViewById<TextView>(R.id.tvTemperatureNumber).text.toString() == "24"
    }
    row().findViewById<View>(R.id.civAirPlus).performClick()
    until { row().findViewById<TextView>(R.id.tvTemperatureNumber).text.toString() == "25" }
    assertEquals("25&1", room.diy[22]!!.funcArg)
    row().findViewById<View>(R.id.airConditionWindTwo).performClick()
    until { row().findViewById<View>(R.id.airConditionWindTwo).isSelected }
    row().findViewById<View>(R.id.upDownWindDirection).performClick()
    until { row().findViewById<View>(R.id.upDownWindDirection).isSelected }
    assertEquals("25&2&windupdown", room.diy[22]!!.funcArg)
    row().findViewById<View>(R.id.sbAirConditionProjector).performClick()
    until { !row().findViewById<SwitchButton>(R.id.sbAirConditionProjector).isOpen() }
    assertEquals("1&1" to "25&2&windupdown", room.diy[22]!!.let { it.funcArg to it.keepArg })
    row().findViewById<View>(R.id.sbAirConditionProjector).performClick()
    until { room.diy[22]!!.funcArg == "25&1" && row().findViewById<SwitchButton>(R.id.sbAirConditionProjector).isOpen() }
}

/** The projector (21) and the lift screen (26), both on in [room], show so; their off/down
 * button acts on the first tap. */
fun projectorAndLiftScreenFollowTheRoom(list: RecyclerView, room: ConsoleRoom) {
    fun checked(id: Int, button: Int) = shadowOf(rowOf(list, id).findViewById<View>(button).background)
        .createdFromResId == R.drawable.bg_console_common_shape_fillet_check
    for (id in listOf(21, 26)) {
        until("device $id shown on") { checked(id, R.id.navProjectorOpen) }
        rowOf(list, id).findViewById<View>(R.id.navProjectorClose).performClick()
        until { room.diy[id]!!.func == "func_1" && checked(id, R.id.navProjectorClose) }
    }
}

/** A custom device's button (id 2134168267, its function in its tag) runs that function. */
fun customButtonRunsItsFunction(list: RecyclerView, room: ConsoleRoom) {
    var button: View? = null
    until("the custom device's buttons") { button = rowOf(list, 30).findViewWithTag("func_0"); button != null }
    button!!.performClick()
    until { room.diy[30]!!.func == "func_0" }
}
