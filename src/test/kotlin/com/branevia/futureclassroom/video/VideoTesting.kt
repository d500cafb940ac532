package com.branevia.futureclassroom.video

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branevia.android_upnp_clinglibrary.screen.service.ClingUpnpService
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.bean.Classroom
import com.branevia.futureclassroom.testing.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app's bindService(ClingUpnpService) reaches a real instance of the service. */
fun bindClingService() {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(app, ClingUpnpService::class.java)
    val service = Robolectric.buildService(ClingUpnpService::class.java, intent).create().get()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(app, ClingUpnpService::class.java), service.onBind(intent)
    )
}

/** The console's choice: a classroom whose screen can be cast to (its device at 127.0.0.1). */
fun selectCastableClassroom(id: Int = 1, name: String = "101教室") {
    GlobalData.currentClassroomID = id
    GlobalData.setDeviceType("TS-9220")
    GlobalData.currentClassroom = Classroom().apply {
        this.id = id
        this.name = name
        devices = listOf(Classroom.Device().apply { ip = "127.0.0.1" })
    }
}

/** A plain activity hosting one fragment (as MainActivity's tab pager does). */
fun <F : Fragment> host(fragment: F): Pair<ActivityController<FragmentActivity>, F> {
    val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return controller to fragment
}

/** Texts of the TextViews under [view], in layout order. */
fun textsUnder(view: View?): List<String> = when (view) {
    null -> emptyList()
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { textsUnder(view.getChildAt(it)) }
    else -> emptyList()
}

/** Rows of a RecyclerView, laid out (Robolectric lays out only on demand). */
fun rows(rv: RecyclerView): List<View> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    rv.layout(0, 0, 1080, rv.measuredHeight.coerceAtLeast(2000))
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** The shown dialog fragment of this type, once it has its view. */
inline fun <reified D : DialogFragment> FragmentActivity.awaitDialog(timeoutMs: Long = 10_000): D {
    var found: D? = null
    waitUntil(timeoutMs, "dialog ${D::class.java.simpleName}") {
        found = supportFragmentManager.fragments.filterIsInstance<D>().firstOrNull { it.view != null }
        found != null
    }
    return found!!
}
