/*
 * Casts the screen from ScreenRecordingActivity, and from the main screen's scanner, to
 * DesktopReceiver. It checks the handshake, start request, capture prompt, foreground service and
 * incoming video. setUp logs in, starts and resets DesktopReceiver, creates MediaChannel, and
 * registers that instance's binder for binds to its component. Activities opened by a test add
 * their teardown to cleanups, and tearDown runs these before destroying the service. Tests answer
 * the capture prompt by feeding RESULT_OK back through receiveResult, in place of the system's
 * consent screen.
 */
package com.branevia.futureclassroom.misc

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.testing.TestServer
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.waitUntil
import com.branevia.screen_recording.MediaChannel
import com.branevia.screen_recording.ScreenRecordingActivity
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import standin.DesktopReceiver

/** Casting the phone screen to the desktop receiver stand-in on 127.0.0.1:58460. */
@RunWith(RobolectricTestRunner::class)
class ScreenCastTest {

    /**
     * Created in setUp and destroyed in tearDown, after the activities opened by the test.
     */
    private lateinit var channel: ServiceController<MediaChannel>
    private val cleanups = ArrayList<() -> Unit>()

    @Before
    fun setUp() {
        TestSession.login() // a fresh EventBus too: the service below registers on it
        DesktopReceiver.start()
        // reset runs after start, so each test counts only its own handshakes, texts and
        // connections.
        DesktopReceiver.reset()
        // Robolectric binds services only to the binder it is given: the real MediaChannel's.
        channel = Robolectric.buildService(MediaChannel::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaChannel::class.java), channel.get().onBind(Intent()))
    }

    @After
    fun tearDown() {
        // Activities are torn down before channel.destroy(). runCatching keeps one failure from
        // skipping the rest.
        cleanups.forEach { runCatching(it) }
        channel.destroy()
        TestSession.tearDown()
    }

    private fun openCastPage(): ScreenRecordingActivity {
        val controller = Robolectric.buildActivity(ScreenRecordingActivity::class.java).setup()
        // Registered right after setup, so the page is destroyed even if the test fails later.
        cleanups.add { controller.pause().stop().destroy() }
        return controller.get()
    }

    /** The cast page with this machine's address typed and started, up to the capture prompt. */
    private fun castFromThePage(): ScreenRecordingActivity {
        val page = openCastPage()
        // TestServer.ip is this machine's address, where DesktopReceiver listens.
        page.findViewById<EditText>(R.id.screen_ip).setText(TestServer.ip)
        page.findViewById<Button>(R.id.start_server).performClick()
        // The prompt is started for a result once the desktop has answered. peek leaves it queued
        // for the test to read.
        waitUntil(10_000, "the capture prompt") { shadowOf(page).peekNextStartedActivityForResult() != null }
        return page
    }

    /** The main screen's scanner given this machine's address, up to the capture prompt. */
    private fun castFromAScan(): Activity {
        grantCamera()
        val main = MainOnMine()
        cleanups.add { main.close() }
        // This is the same scanner entry as MineTabTest.scan, but here the scanner gets a plain
        // address, which leads to casting instead of panel identification.
        main.view().findViewById<View>(R.id.cl_smart_campus).performClick()
        val started = shadowOf(main.activity).nextStartedActivityForResult
        val scannerController = Robolectric.buildActivity(CaptureActivity::class.java, started.intent).setup()
        cleanups.add { scannerController.pause().stop().destroy() }
        val scanner = scannerController.get()
        scanner.codeInput.setText(TestServer.ip)
        scanner.confirmButton.performClick()
        waitUntil(10_000, "the capture prompt") {
            // Here the prompt is started by MainActivity itself with request code 110, not by the
            // cast page.
            shadowOf(main.activity).peekNextStartedActivityForResult()?.requestCode == 110
        }
        return main.activity
    }

    @Test
    fun castPageReachesTheDesktopAndStreams() {
        val page = castFromThePage()
        // By the time the prompt appears there must be one handshake and exactly one text, the
        // start request.
        assertEquals(1, DesktopReceiver.handshakes.get())
        assertEquals(listOf(DesktopReceiver.START_REQUEST), DesktopReceiver.texts.toList())
        val prompt = shadowOf(page).nextStartedActivityForResult
        assertEquals(110, prompt.requestCode)

        // No foreground notification yet: the channel must go foreground only after capture is
        // granted.
        assertNull(shadowOf(channel.get()).lastForegroundNotification)
        // Delivers a granted result for the prompt, as the system would after the user agrees.
        shadowOf(page).receiveResult(prompt.intent, Activity.RESULT_OK, Intent())
        // the capture runs with the channel in the foreground, typed mediaProjection
        assertTrue(shadowOf(channel.get()).isLastForegroundNotificationAttached)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, channel.get().foregroundServiceType)
        assertTrue(DesktopReceiver.awaitVideo())
        assertEquals(Build.MODEL, DesktopReceiver.deviceName)
        // Width must be positive and a multiple of 8 (1080 passes, 1082 would not), and neither
        // side may exceed 1080.
        assertTrue(DesktopReceiver.videoWidth > 0 && DesktopReceiver.videoWidth % 8 == 0)
        assertTrue(DesktopReceiver.videoWidth <= 1080 && DesktopReceiver.videoHeight <= 1080)
        // The button reads close_share once streaming runs.
        assertEquals(page.getString(R.string.close_share), page.findViewById<Button>(R.id.start_server).text.toString())
    }

    @Test
    fun desktopGoneBeforeTheVideoConnectsTurnsTheButtonBack() {
        val page = castFromThePage()
        // The desktop stops after the handshake but before capture is granted, so the video
        // connection has nowhere to go.
        DesktopReceiver.stop()
        val prompt = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(prompt.intent, Activity.RESULT_OK, Intent())
        waitUntil(10_000, "the failure shown") { latestToast() == "连接失败,请稍后重试" }
        // After the failure the button must read open_share again.
        assertEquals(page.getString(R.string.open_share), page.findViewById<Button>(R.id.start_server).text.toString())
    }

    @Test
    fun scannedDesktopAddressStartsTheCastFromTheMainScreen() {
        val main = castFromAScan()
        assertEquals(1, DesktopReceiver.handshakes.get())
        val prompt = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, Intent())
        assertTrue(DesktopReceiver.awaitVideo())
        assertEquals(Build.MODEL, DesktopReceiver.deviceName)
        // Only the larger side is bounded here. The multiple-of-8 check is not repeated.
        assertTrue(maxOf(DesktopReceiver.videoWidth, DesktopReceiver.videoHeight) <= 1080)
    }

    @Test
    fun scannedDesktopGoneBeforeTheVideoConnectsIsReported() {
        val main = castFromAScan()
        DesktopReceiver.stop()
        val prompt = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, Intent())
        waitUntil(10_000, "the failure shown") { latestToast() == "连接失败,请稍后重试" }
    }

    @Test
    fun invalidAddressConnectsNowhere() {
        val page = openCastPage()
        // 300 is outside 0..255, so the address is invalid.
        page.findViewById<EditText>(R.id.screen_ip).setText("300.1.1.1")
        page.findViewById<Button>(R.id.start_server).performClick()
        waitUntil(2_000, "the toast") { latestToast() != null }

        assertEquals("非法ip地址", latestToast())
        // The short sleep gives any stray connection time to reach the receiver before connections
        // is read as zero.
        Thread.sleep(300)
        assertEquals(0, DesktopReceiver.connections.get())
    }

    @Test
    fun noCapturePromptUntilTheDesktopConfirms() {
        // With confirm off, the receiver takes the start request but does not confirm it.
        DesktopReceiver.confirm = false
        val page = openCastPage()
        page.findViewById<EditText>(R.id.screen_ip).setText(TestServer.ip)
        page.findViewById<Button>(R.id.start_server).performClick()

        waitUntil(10_000, "the start request") { DesktopReceiver.texts.isNotEmpty() }
        // The sleep and then the idle let any late reply and its main-thread handling run before
        // the checks that nothing happened.
        Thread.sleep(300)
        shadowOf(page.mainLooper).idle()
        // No handshake and no prompt, and the button still reads open_share.
        assertEquals(0, DesktopReceiver.handshakes.get())
        assertNull(shadowOf(page).peekNextStartedActivityForResult())
        assertEquals(page.getString(R.string.open_share), page.findViewById<Button>(R.id.start_server).text.toString())
    }
}
