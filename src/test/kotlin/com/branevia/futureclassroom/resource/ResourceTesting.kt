package com.branevia.futureclassroom.resource

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.resource.ResourceAdapter
import com.branevia.futureclassroom.mvpmodule.resource.ResourceFragment
import com.branevia.futureclassroom.mvpmodule.resource.ResourceMineFragment
import com.branevia.futureclassroom.mvpmodule.resource.ResourcePublicFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.image_projection.ScreenRecordingHandler
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** Runs the main looper, advancing its clock (animations, delayed posts), until [cond] holds. */
fun pumpUntil(what: String, timeoutMs: Long = 30_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Runs the main looper for [ms] of its clock (and about as long in real time). */
fun pumpFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Storage permission granted and external storage mounted, as on a phone (otherwise the app's
 * paths fall back to Environment.getRootDirectory(), a real directory of this machine). */
fun grantStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/** A file made for the run, under external storage (where the app's file provider reaches). */
fun runFile(name: String, bytes: ByteArray): File =
    File(Environment.getExternalStorageDirectory(), "resource-test/$name").apply {
        parentFile!!.mkdirs(); writeBytes(bytes)
    }

/** MainActivity opened on the Resources tab (directly: the tab's licence gate stays in force). */
class MainOnResource {
    val controller: ActivityController<MainActivity>

    init {
        val handler = ScreenRecordingHandler.getInstance()
        if (EventBus.getDefault().isRegistered(handler)) EventBus.getDefault().unregister(handler)
        grantStorage()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity.onNavigationSelect(2)
        pumpUntil("the resource pages") { publicPage()?.view != null && minePage()?.view != null }
    }

    val activity: MainActivity get() = controller.get()

    fun resource(): ResourceFragment = activity.supportFragmentManager.fragments.filterIsInstance<ResourceFragment>().first()
    fun publicPage(): ResourcePublicFragment? =
        resource().childFragmentManager.fragments.filterIsInstance<ResourcePublicFragment>().firstOrNull()
    fun minePage(): ResourceMineFragment? =
        resource().childFragmentManager.fragments.filterIsInstance<ResourceMineFragment>().firstOrNull()

    fun list(page: Fragment): RecyclerView = page.requireView().findViewById(R.id.slideRecyclerResource)
    fun names(page: Fragment): List<String> = (list(page).adapter as ResourceAdapter).mData.map { it.name }

    /** The laid-out row showing [fileName] ("name.postfix"). */
    fun row(page: Fragment, fileName: String): View {
        var found: View? = null
        pumpUntil("row $fileName") {
            val rv = list(page)
            val index = (rv.adapter as ResourceAdapter).mData.indexOfFirst { "${it.name}.${it.postfix}" == fileName }
            if (index >= 0) rv.scrollToPosition(index)
            found = (0 until rv.childCount).map { rv.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvResourceNameOne).text.toString() == fileName }
            found != null
        }
        return found!!
    }

    fun showMine() {
        resource().requireView().findViewById<View>(R.id.rbMineTitle).performClick()
        pumpUntil("mine page") { resource().requireView().findViewById<View>(R.id.llMenu).visibility == View.VISIBLE }
    }

    fun close() {
        runCatching { controller.pause().stop().destroy() }
    }
}
