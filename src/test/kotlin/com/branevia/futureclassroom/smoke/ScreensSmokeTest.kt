package com.branevia.futureclassroom.smoke

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.branevia.android_upnp_clinglibrary.screen.service.ClingUpnpService
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.bean.Classroom
import com.branevia.futureclassroom.mvpmodule.broadcast.BroadcastTaskPlayActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.CreatBroadcastTaskActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.MusicSelectActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.LocalFileActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.BroadcastTaskPlayActivity3_5
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.CreatBroadcastTaskActivity3_5
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesBean
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.DeviceActivity
import com.branevia.futureclassroom.mvpmodule.console.server3_5.ConsoleModel3_5
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.login.LoginCheckActivity
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.mine.VersionActivity
import com.branevia.futureclassroom.mvpmodule.mine.account.AccountLogoutActivity
import com.branevia.futureclassroom.mvpmodule.mine.account.AccountSecurityActivity
import com.branevia.futureclassroom.mvpmodule.mine.account.ModifyAccountActivity
import com.branevia.futureclassroom.mvpmodule.mine.account.ModifyPasswordActivity
import com.branevia.futureclassroom.mvpmodule.pdf.PdfActivity
import com.branevia.futureclassroom.mvpmodule.permission.PermissionsActivity
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.mvpmodule.resource.fileutransmission.FileTransmissionActivity
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.video.ResourceVideoPlayerActivity
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice.ResourceMediaPlayerActivity
import com.branevia.futureclassroom.mvpmodule.resource.openfile.ui.OpenForOtherAppActivity
import com.branevia.futureclassroom.mvpmodule.resource.openfile.ui.OpenPhotoActivity
import com.branevia.futureclassroom.mvpmodule.resource.selectres.ImageSelector
import com.branevia.futureclassroom.mvpmodule.resource.selectres.ImageSelectorActivity
import com.branevia.futureclassroom.mvpmodule.resource.selectres.PreviewActivity
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Image
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Media
import com.branevia.futureclassroom.mvpmodule.scenes.ScenesActivity
import com.branevia.futureclassroom.mvpmodule.start.StartUpActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor.ClassMonitoringActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast.LiveBroadcastActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast.StartBroadcastActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.VideoPlayerActivity
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.waitUntil
import com.branevia.screen_recording.ScreenRecordingActivity
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Every screen of the manifest and the four tabs, opened after a login as their callers open them. */
@RunWith(RobolectricTestRunner::class)
class ScreensSmokeTest {
    /**
     * A getter, so each use reads the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds one line per failed screen; each test asserts that it is empty at the end.
     */
    private val failures = mutableListOf<String>()

    /**
     * JUnit runs this even when the failures assertion throws.
     */
    @After fun tearDown() { TestSession.tearDown() }

    @Test
    fun everyScreenStartsOnServer36() {
        // The default login; olderServerScreensStart passes version 3.4 instead.
        TestSession.login()
        tabs()
        // as ConsoleFragment3_5 leaves it before opening the broadcast screens
        GlobalData.currentClassroom = Classroom().apply { id = 1; name = "101教室"; broadcast = listOf(1) }
        GlobalData.currentClassroomID = 1
        // Asks the 3.5 console model for the broadcast address and then gives the connection up to
        // 10 000 ms; runCatching lets the test go on if it never connects.
        ConsoleModel3_5().getBroadcastIp()
        runCatching { waitUntil(10_000, "broadcast socket") { GlobalAppBean.isIpConnect } }
        // The same row supplies OpenPhotoActivity's extras further down.
        val res = resource(1, "三角形面积", "pdf", 1)
        // the video and live rows the video tab lists
        val video = Retrofit.API.getVideoList().blockingFirst().data.data!!.first { it.transform_status }
        val live = Retrofit.API.getLiveBroadcastList(0).blockingFirst().data.data!!.first()
        // Writes a one-page PDF with pdfbox, so PdfActivity has a real file to open.
        val pdf = File(app.cacheDir, "smoke.pdf").also { f -> PDDocument().use { it.addPage(PDPage()); it.save(f) } }
        // Only a path at this point; previewIntent writes the file, empty.
        val png = File(app.cacheDir, "smoke.png")
        // Must run before the player screens are launched, because they bind this service.
        bindClingService()

        launch(StartUpActivity::class.java)
        launch(LoginActivity::class.java)
        // The same loginError extra that SessionTest expects after an HTTP 606 refusal.
        launch(LoginCheckActivity::class.java) { putExtra("loginError", 606) }
        launch(ScenesActivity::class.java) { putExtra("scenesDataList", scenes()) }
        launch(BroadcastTaskPlayActivity3_5::class.java)
        launch(CreatBroadcastTaskActivity3_5::class.java)
        // An empty selection list.
        launch(MusicSelectActivity::class.java) { putParcelableArrayListExtra("selectedMusicsList", arrayListOf()) }
        launch(LocalFileActivity::class.java) { putExtra("fileType", "txt") }
        launch(FileTransmissionActivity::class.java)
        launch(OpenPhotoActivity::class.java) { resourceExtras(res); putExtra("index", 0); putExtra("personalTopId", "") }
        launch(OpenForOtherAppActivity::class.java) { resourceExtras(resource(2, "课堂笔记", "txt", 4)) }
        resource(3, "课文朗读", "mp3", 5).let { audio ->
            launch(ResourceMediaPlayerActivity::class.java) {
                putExtra("data", JSON.toJSONString(audio)); putExtra("listData", JSON.toJSONString(listOf(audio))); putExtra("index", 0)
            }
            launch(ResourceVideoPlayerActivity::class.java) {
                putExtra("resourceId", "3"); putExtra("index", 0); putExtra("video_name", audio.name)
                putExtra("video_picture", ""); putExtra("data", JSON.toJSONString(audio))
            }
        }
        launch(ImageSelectorActivity::class.java) {
            putExtra(ImageSelector.USE_CAMERA, false); putExtra(ImageSelector.IS_SINGLE, false)
            putExtra(ImageSelector.CAN_PREVIEW, true); putExtra(ImageSelector.MAX_SELECT_COUNT, 9)
        }
        // Skipped when previewIntent returned null; that failure is already recorded.
        previewIntent(png)?.let { launch(PreviewActivity::class.java, it) }
        launch(VideoPlayerActivity::class.java) {
            // video_type 0 goes with the video row, using rtmp_url as both the play and the screen
            // URL, while the launch below uses type 2 with the live row and its separate URLs.
            putExtra("video_type", 0); putExtra("video_id", video.id); putExtra("video_play_url", video.rtmp_url)
            putExtra("video_screen_url", video.rtmp_url); putExtra("video_name", video.video_name)
            putExtra("video_picture", video.thumbnail_picture); putExtra("data", JSON.toJSONString(video))
        }
        launch(VideoPlayerActivity::class.java) {
            putExtra("video_type", 2); putExtra("video_id", live.id); putExtra("video_play_url", live.play_url)
            putExtra("video_screen_url", live.rtmp_url); putExtra("video_name", live.name)
            putExtra("video_picture", live.picture); putExtra("data", JSON.toJSONString(live)); putExtra("video_dlan", false)
        }
        // A static field is set here instead of an extra, and it stays null if the fetch fails.
        ClassMonitoringActivity.availableClassMonitorList =
            runCatching { ArrayList(Retrofit.API.getMonitorForClassId(1).blockingFirst().data.data!!) }.getOrNull()
        launch(ClassMonitoringActivity::class.java)
        launch(LiveBroadcastActivity::class.java)
        launch(StartBroadcastActivity::class.java) {
            putExtra("isStartBroadcasting", true); putExtra("isSaveVideo", false); putExtra("currentCameraIndex", 0)
            putExtra("screenOrientation", 1); putExtra("startBroadcastName", "公开课直播")
        }
        launch(SettingActivity::class.java)
        launch(VersionActivity::class.java)
        launch(AccountSecurityActivity::class.java)
        launch(ModifyAccountActivity::class.java)
        launch(ModifyPasswordActivity::class.java)
        launch(AccountLogoutActivity::class.java)
        // Points the PDF screen at the file generated above.
        launch(PdfActivity::class.java) { putExtra("annotationMode", 111); putExtra("annotationPath", pdf.path); putExtra("fId", 1); putExtra("fName", "三角形面积") }
        // With ui false, an empty content view is not counted as a failure; exceptions are still
        // recorded.
        launch(PermissionsActivity::class.java, ui = false) { putExtra("extra_permissions", arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) }
        launch(ScreenRecordingActivity::class.java)
        launch(CaptureActivity::class.java)
        // Fails once, listing every collected failure on its own line after the heading.
        assertTrue(failures.joinToString("\n", "screens that failed:\n"), failures.isEmpty())
    }

    @Test
    fun olderServerScreensStart() {
        // Version 3.4 makes the session an older server's, and the screens below are the non-3_5
        // variants.
        TestSession.login(version = "3.4")
        tabs()
        launch(DeviceActivity::class.java)
        launch(BroadcastTaskPlayActivity::class.java)
        launch(CreatBroadcastTaskActivity::class.java)
        assertTrue(failures.joinToString("\n", "screens that failed:\n"), failures.isEmpty())
    }

    /** MainActivity as LoginActivity opens it, then each of its four tabs through the bottom bar. */
    private fun tabs() {
        // Set as LoginActivity's path would leave it, before MainActivity is built.
        GlobalData.setEnterAppFromStartUpActivity(true)
        var c: ActivityController<MainActivity>? = null
        try {
            c = Robolectric.buildActivity(MainActivity::class.java).setup()
            // Tabs 0 to 3 are selected in turn; each fragment is looked up under "f" plus its
            // index, the tag that ViewPager2's FragmentStateAdapter gives a page with the default
            // item ids.
            for (i in 0..3) {
                c.get().onNavigationSelect(i)
                settle()
                val f = c.get().supportFragmentManager.findFragmentByTag("f$i")
                val v = f?.view as? ViewGroup
                // A missing fragment, or a root view with no children, counts as showing nothing.
                if (v == null || v.childCount == 0) failures += "tab $i (${f?.javaClass?.simpleName}): shows nothing"
                println("SMOKE tab $i ${f?.javaClass?.simpleName}: " + texts(v).take(8))
            }
        } catch (t: Throwable) { failures += "MainActivity tabs: ${describe(t)}" }
        // Closing happens outside the try, so an activity that failed partway is still torn down,
        // and a failure while closing is recorded separately.
        runCatching { c?.pause()?.stop()?.destroy() }.onFailure { failures += "MainActivity (close): ${describe(it)}" }
    }

    /** Opens [cls]; [ui] false for a screen with no view of its own (the permission request). */
    private fun launch(cls: Class<out Activity>, intent: Intent = Intent(app, cls), ui: Boolean = true, extras: Intent.() -> Unit = {}) {
        // The extras are applied to the intent before the activity is built from it.
        intent.extras()
        GlobalData.setEnterAppFromStartUpActivity(true)
        var c: ActivityController<out Activity>? = null
        try {
            c = Robolectric.buildActivity(cls, intent)
            c.setup()
            settle()
            val content = c.get().findViewById<ViewGroup>(android.R.id.content)
            // A screen that finishes itself during setup is not counted as empty.
            if (ui && !c.get().isFinishing && (content == null || content.childCount == 0)) failures += "${cls.simpleName}: shows nothing"
            println("SMOKE ${cls.simpleName}: " + texts(content).take(8))
        } catch (t: Throwable) { failures += "${cls.simpleName}: ${describe(t)}" }
        runCatching { c?.pause()?.stop()?.destroy() }.onFailure { failures += "${cls.simpleName} (close): ${describe(it)}" }
    }

    /** The players' bindService(ClingUpnpService) reaches a real instance (Robolectric binds nothing by itself). */
    private fun bindClingService() {
        val intent = Intent(app, ClingUpnpService::class.java)
        // create() gives a live service, and its binder is registered for this intent so that
        // later bindService calls receive it.
        val service = Robolectric.buildService(ClingUpnpService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, ClingUpnpService::class.java), service.onBind(intent))
    }

    /** PreviewActivity as ImageSelectorActivity opens it (its lists go through openActivity). */
    private fun previewIntent(png: File): Intent? = try {
        // An empty file is enough to build the Image entry.
        png.writeBytes(ByteArray(0))
        // A bare host activity lets openActivity make its own start call, and the intent is then
        // read back from the shadow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val image = Image(png.path, png.length(), png.name, "image/png", Uri.fromFile(png))
        PreviewActivity.openActivity(host, arrayListOf<Media>(image), ArrayList(), false, 9, 0, false, false)
        // If openActivity started nothing, reading the intent throws, and the catch below records
        // that.
        shadowOf(host).nextStartedActivityForResult.intent
    } catch (t: Throwable) { failures += "PreviewActivity (open): ${describe(t)}"; null }

    /** The console's scene list as ConsoleFragment3_5 passes it: its two fixed scenes, then the server's. */
    private fun scenes() = arrayListOf(
        ConsoleScenesBean("class_begins", "上课模式", "", 0, "", "${R.drawable.img_console_scenes_clockin_i}:${R.drawable.img_console_scenes_clockin_h}", true),
        ConsoleScenesBean("class_over", "下课模式", "", 0, "", "${R.drawable.img_console_scenes_clockout_i}:${R.drawable.img_console_scenes_clockout_h}", false),
        ConsoleScenesBean("scene_3", "自习模式", "", 0, "", "自", false))

    /** A row of the resource list (ResourceAdapter.jump reads these fields). */
    private fun resource(id: Int, name: String, postfix: String, type: Int) = ResourceBean().apply {
        // The paths follow /uploads/resource/id.postfix, for example /uploads/resource/1.pdf for
        // the first row.
        this.id = id; this.name = name; this.postfix = postfix; file_type = type; filesize = 1024
        transform_status = 1; path = "/uploads/resource/$id.$postfix"
    }

    /**
     * Copies a resource row into the flat extras the open-file screens take.
     */
    private fun Intent.resourceExtras(b: ResourceBean) {
        putExtra("fileId", b.id); putExtra("postfix", b.postfix); putExtra("fileSize", b.filesize)
        putExtra("fileName", b.name); putExtra("fileType", b.file_type); putExtra("path", b.path)
    }

    /** Lets the main looper run for a while, so the stand-in's answers reach the screen. */
    private fun settle() {
        // Ten rounds of 100 ms of looper time plus a 30 ms real sleep, about one simulated second
        // in all, so replies from background threads can post to the main thread.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30) }
    }

    /** The texts a screen shows (for the run's log). */
    private fun texts(v: View?): List<String> = when {
        // Absent or hidden views contribute no text.
        v == null || !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        // Walks the tree depth first, so texts come out in child order.
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun describe(t: Throwable): String {
        var root = t
        // Follows the causes to the innermost one; the identity check stops at a cause that points
        // to itself.
        while (root.cause != null && root.cause !== root) root = root.cause!!
        // The first stack frame in the app's own packages, if there is one, locates the failure in
        // the message.
        val at = root.stackTrace.firstOrNull { it.className.startsWith("com.branevia") }
        return "$root${at?.let { " at $it" } ?: ""}"
    }
}
