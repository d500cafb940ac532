package com.branevia.futureclassroom.misc

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.mine.MineFragment
import com.branevia.futureclassroom.testing.waitUntil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import android.app.Application

/** Texts of every TextView under [view] (the app's toasts are custom views). */
fun texts(view: View?): List<String> = when (view) {
    null -> emptyList()
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The text of the latest toast, whatever its view. */
fun latestToast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    return ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() } ?: texts(toast.view).joinToString(" ")
}

val app: Application get() = RuntimeEnvironment.getApplication()

/** MainActivity after login, on the Mine tab (the bottom bar's navNine). */
class MainOnMine {
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()

    init {
        activity.findViewById<View>(R.id.navNine).performClick()
        waitUntil(10_000, "the Mine tab") { mine()?.view != null }
    }

    fun mine(): MineFragment? = activity.supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull()

    fun view(): View = mine()!!.requireView()

    /** Ends the activity, so that its EventBus subscribers (and the cast handler's) are released. */
    fun close() {
        runCatching { controller.pause().stop().destroy() }
    }
}

fun grantCamera() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
}

fun FragmentActivity.idle() = shadowOf(mainLooper).idle()
