/*
 * Exercises the settings page and the about page, with a login before every test. The night mode
 * test ties SettingActivity's switch to its static NIGHT_MODE, the stored night_mode value, the
 * page background and the skin seen on MainActivity's Mine tab. Because of that, tearDown restores
 * the default skin, idles the looper and resets NIGHT_MODE. The cache test writes 1 MiB into the
 * glideImg disk cache and checks the dialog's size text and the deletion. The about test checks
 * the version labels and the protocol dialog fragment.
 */
package com.branevia.futureclassroom.misc

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.login.protocol.ProtocolDialogFragment
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.mine.VersionActivity
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.waitUntil
import com.branevia.futureclassroom.utils.AppDataCache
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import skin.support.SkinCompatManager
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The settings page (night mode, cache) and the about page. */
@RunWith(RobolectricTestRunner::class)
class MineSettingsTest {

    @Before
    fun setUp() {
        // Every test needs a logged-in session; tearDown ends it.
        TestSession.login()
    }

    @After
    fun tearDown() {
        // The skin and NIGHT_MODE outlive a test in this process, so both are reset to keep later
        // tests out of night mode.
        SkinCompatManager.getInstance().restoreDefaultTheme()
        shadowOf(Looper.getMainLooper()).idle()
        SettingActivity.NIGHT_MODE = 0
        TestSession.tearDown()
    }

    /**
     * Sends a down and an up 50 ms apart at (10, 10) instead of performClick, so the switch
     * handles a touch through its own touch path.
     */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // the switch reports its new state when its 300 ms animation ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * Reads the colour of the background on the page's root view under android.R.id.content; the
     * cast throws if that background is not a plain colour.
     */
    private fun pageColor(activity: SettingActivity): Int =
        ((activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).background) as ColorDrawable).color

    @Test
    fun nightModeSwitchesTheSkinAndIsStored() {
        val main = MainOnMine()
        // The scan label is the second child of the smart campus item on the Mine tab; it is
        // checked again after the skin changes.
        val scan = main.view().findViewById<ViewGroup>(R.id.nt_smart_campus).getChildAt(1) as TextView
        assertEquals("扫一扫", scan.text.toString())
        val page = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(ContextCompat.getColor(page, R.color.misc_page_bg), pageColor(page))

        tap(page.findViewById<SwitchButton>(R.id.sb_night_mode))

        // One tap sets the static flag, the stored value and the page colour together.
        assertEquals(1, SettingActivity.NIGHT_MODE)
        assertEquals(1, AppDataCache.getInstance()!!.getInt("night_mode"))
        assertEquals(ContextCompat.getColor(page, R.color.misc_page_bg_night), pageColor(page))
        // back on the Mine tab, the skin catches up: the 扫一扫 label is light on the dark item
        main.controller.pause().resume()
        assertEquals(ContextCompat.getColor(page, R.color.misc_text_night), scan.currentTextColor)
        main.close()

        // A second tap turns night mode off, and the page returns to its day colour.
        tap(page.findViewById<SwitchButton>(R.id.sb_night_mode))
        assertEquals(0, SettingActivity.NIGHT_MODE)
        assertEquals(ContextCompat.getColor(page, R.color.misc_page_bg), pageColor(page))
    }

    @Test
    fun clearingTheCacheShowsItsSizeThenDeletesIt() {
        val page = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The directory is created first so the write can succeed; one 1024 × 1024-byte file makes
        // the reported total 1.00MB.
        val dir = File(FileUtil.getDiskCacheDir(page, "glideImg")).apply { mkdirs() }
        val cached = File(dir, "a.jpg").apply { writeBytes(ByteArray(1024 * 1024)) }

        page.findViewById<View>(R.id.cl_clear_cache).performClick()
        // Waits up to 10 s for the dialog to show instead of reading it at once.
        waitUntil(10_000, "the cache dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.dialog_new_content).text.toString()
        assertTrue(text, text.contains("1.00MB"))

        // Confirming must delete the file and show the success toast, both checked without a wait.
        dialog.findViewById<View>(R.id.dialog_new_confirm).performClick()
        assertFalse(cached.exists())
        assertEquals(page.getString(R.string.mine_text_clear_cache_success), latestToast())
    }

    @Test
    fun aboutShowsTheVersionsAndOpensTheProtocol() {
        val page = Robolectric.buildActivity(VersionActivity::class.java).setup().get()
        // After the default login, the labels show V1.0.0 and server version V3.6.
        assertEquals("V1.0.0", page.findViewById<TextView>(R.id.tv_app_version).text.toString())
        assertEquals("当前服务器版本：V3.6", page.findViewById<TextView>(R.id.tv_server_version).text.toString())

        // Pending transactions are run so findFragmentByTag sees the protocol dialog under
        // userProtocol.
        page.findViewById<View>(R.id.user_protocol).performClick()
        page.supportFragmentManager.executePendingTransactions()
        assertTrue(page.supportFragmentManager.findFragmentByTag("userProtocol") is ProtocolDialogFragment)
    }
}
