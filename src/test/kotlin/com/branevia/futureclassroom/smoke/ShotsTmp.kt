package com.branevia.futureclassroom.smoke

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast.LiveBroadcastActivity
import com.branevia.futureclassroom.testing.TestSession
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShotsTmp {
    private fun settle() = repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30) }
    private fun shot(a: Activity, name: String) {
        val root = a.window.decorView
        val b = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(b))
        File("/tmp/smoke/shots/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test fun shots() {
        TestSession.login()
        GlobalData.setEnterAppFromStartUpActivity(true)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        for (i in 0..3) { c.get().onNavigationSelect(i); settle(); shot(c.get(), "tab$i") }
        shot(Robolectric.buildActivity(SettingActivity::class.java).setup().get().also { settle() }, "setting")
        shot(Robolectric.buildActivity(LiveBroadcastActivity::class.java).setup().get().also { settle() }, "live")
        TestSession.tearDown()
    }
}
