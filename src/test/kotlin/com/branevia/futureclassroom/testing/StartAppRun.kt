package com.branevia.futureclassroom.testing

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branevia.futureclassroom.mvpmodule.start.StartUpActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command (not one of the tests: its name keeps it out of `mvn test`):
 * starts the stand-in server and the screen-cast desktop receiver on this machine, launches the
 * launcher StartUpActivity in Robolectric, prints the text of what it shows and writes a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAppRun {

    @Test
    fun start() {
        TestServer.start()
        standin.DesktopReceiver.start()
        println("stand-in server: http://${TestServer.ip}/")
        val activity = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        idleMain()
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("== ${activity.javaClass.simpleName} ==")
        texts(activity.window.decorView).forEach { println(it) }
        dialog?.let { d ->
            println("== dialog ==")
            texts(d.window!!.decorView).forEach { println(it) }
        }
        val out = File(System.getProperty("screenshot", "target/start-screen.png"))
        out.parentFile?.mkdirs()
        out.outputStream().use { screenshot(activity, dialog).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }

    private fun texts(v: View): List<String> = when {
        v.visibility == View.GONE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The activity's window, then the dialog's (dimmed behind, centred) as the screen shows them. */
    private fun screenshot(activity: Activity, dialog: Dialog?): Bitmap {
        val root = activity.window.decorView
        val w = root.width.coerceAtLeast(1)
        val h = root.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST))
            d.layout(0, 0, d.measuredWidth, d.measuredHeight)
            canvas.save()
            canvas.translate(((w - d.measuredWidth) / 2).toFloat(), ((h - d.measuredHeight) / 2).toFloat())
            d.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }
}
