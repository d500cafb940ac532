/*
 * Exercises uploading from the Resources tab and the paths around it. It covers a file picked
 * through ACTION_GET_CONTENT, a picture sent through ImageSelectorActivity and PreviewActivity,
 * the limit of three running uploads, the transfer list in FileTransmissionActivity, and reactions
 * to connectivity broadcasts. Uploads are judged by the requests StandInServer recorded, by the
 * bytes that reach ResourceStore, and by UploadDaoUtil rows, where state 2 marks a stopped upload.
 * uploadMenu opens the upload bottom sheet shared by the tests. texts collects visible text from a
 * view tree for dialog and error checks.
 */
package com.branevia.futureclassroom.resource

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.greendao.utils.UploadDaoUtil
import com.branevia.futureclassroom.mvpmodule.resource.fileutransmission.FileTransmissionActivity
import com.branevia.futureclassroom.mvpmodule.resource.selectres.ImageSelectorActivity
import com.branevia.futureclassroom.mvpmodule.resource.selectres.PreviewActivity
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Image
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Media
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUpload
import com.branevia.futureclassroom.net.retrofit.upload.UploadDao
import com.branevia.futureclassroom.provider.SafeFileProvider
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.toastTexts
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import standin.ResourceEndpoints
import standin.ResourceStore
import standin.StandInServer

/** Upload, the transfer list and network changes. */
@RunWith(RobolectricTestRunner::class)
class ResourceUploadTest {
    /**
     * The activity wrapper built by the running test, closed in tearDown. It stays null if a test
     * fails before building one.
     */
    private var main: MainOnResource? = null
    /**
     * A getter, so every use reads the application of the current Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSession.login()
        GlobalData.setEnterAppFromStartUpActivity(true)
    }

    @After
    fun tearDown() {
        // The network tests change this global flag. It is restored so the next test starts
        // online.
        GlobalAppBean.isNetConnect = true
        main?.close()
        TestSession.tearDown()
    }

    /** ivAdd -> "上传" -> the bottom menu's item [index]. */
    private fun uploadMenu(m: MainOnResource, index: Int) {
        // ivAdd opens a popup whose tvUploadFile entry opens the bottom sheet as a Dialog.
        m.resource().requireView().findViewById<View>(R.id.ivAdd).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvUploadFile).performClick()
        val items = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerBottomBar)
        // Waits until both entries are laid out. In these tests index 0 leads to
        // ImageSelectorActivity and index 1 to the system file picker.
        pumpUntil("upload menu") { items.childCount == 2 }
        items.getChildAt(index).performClick()
    }

    @Test
    fun pickedFileIsUploadedInChunksAndListed() {
        val m = MainOnResource().also { main = it }
        m.showMine()
        uploadMenu(m, 1)
        val picker = shadowOf(m.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The picker is started for result with code 101. Results are fed back through
        // receiveResult on that same intent.
        assertEquals(101, picker.requestCode)
        // a pick its provider can't open is no file: the path error, and the app lives on
        val gone = Uri.parse("content://nowhere/doc/1")
        // Opening this uri throws FileNotFoundException. The app must answer with the
        // select_path_error toast rather than crash.
        shadowOf(app.contentResolver).registerInputStreamSupplier(gone) { throw java.io.FileNotFoundException() }
        shadowOf(m.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(gone))
        pumpUntil("path error") { app.getString(R.string.select_path_error) in toastTexts() }

        SafeFileProvider.enableAfterConsent() // what StartUpActivity's consent does
        // 500,000 bytes cycling a to z, so any misplaced chunk would change the stored content.
        val bytes = ByteArray(500_000) { ('a' + it % 26).code.toByte() }
        val file = runFile("notes.txt", bytes)
        // The uri goes through the app's .fileprovider authority, so the app must read the pick
        // through a content provider.
        val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", file)
        shadowOf(m.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))

        pumpUntil("resource saved", 30_000) { ResourceStore.resources.any { it.name == "notes" } }
        // Three chunk posts for the 500,000 bytes, preceded by exactly one size check.
        assertEquals(3, StandInServer.requestsTo("/api/resource/res_upload").size)
        assertEquals(1, StandInServer.requestsTo("/api/resource/get_user_resource_size").size)
        // The stored file must equal the source byte for byte, so the chunks were joined in order.
        assertArrayEquals(bytes, ResourceStore.resources.first { it.name == "notes" }.bytes)
        pumpUntil("mine list shows it") { m.names(m.minePage()!!).contains("notes") }
    }

    @Test
    fun aFourthUploadIsRefusedWhileThreeAreRunning() {
        // Three upload rows for the current user are written to the database before the activity
        // exists, so the app finds three uploads on record.
        repeat(3) { i ->
            UploadDaoUtil.getInstance().insertUploadDao(UploadDao(100L + i, "/x/$i.txt", "$i.txt",
                GlobalData.UserInfo.USER_ID, 1, 204800, 204800, 2, 300000, 10, 1))
        }
        val m = MainOnResource().also { main = it }
        m.showMine()
        uploadMenu(m, 1)
        val picker = shadowOf(m.activity).nextStartedActivityForResult
        val file = runFile("fourth.txt", "fourth".toByteArray())
        shadowOf(m.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val hint = app.getString(R.string.select_most_upload_count)
        // The refusal shows in a dialog, not a toast, so the dialog's visible texts are searched
        // for select_most_upload_count.
        pumpUntil("the hint") { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains(hint) } == true }
        assertEquals(0, StandInServer.requestsTo("/api/resource/get_user_resource_size").size)
        // Neither the size check nor any chunk was requested, so the refusal comes before any
        // network call.
        assertEquals(0, StandInServer.requestsTo("/api/resource/res_upload").size)
    }

    @Test
    fun selectedPictureIsUploaded() {
        val m = MainOnResource().also { main = it }
        m.showMine()
        uploadMenu(m, 0)
        val started = shadowOf(m.activity).nextStartedActivityForResult
        // Item 0 starts ImageSelectorActivity. The test then builds that activity from the started
        // intent.
        assertEquals(ImageSelectorActivity::class.java.name, started.intent.component?.className)
        val selector = Robolectric.buildActivity(ImageSelectorActivity::class.java, started.intent).setup().get()

        // a picture made for the run, previewed from the selector and sent as the original
        val png = runFile("board.png", ResourceStore.png(40, 30, 0x22AA55))
        // The Image is built from the file's path, length, name, mime type and file uri.
        val image = Image(png.path, png.length(), png.name, "image/png", Uri.fromFile(png))
        PreviewActivity.openActivity(selector, arrayListOf<Media>(image), ArrayList(), false, 9, 0, true, false)
        val previewIntent = shadowOf(selector).nextStartedActivityForResult.intent
        // PreviewActivity is built from the intent the selector started, so it receives exactly
        // what openActivity packed.
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, previewIntent).setup().get()
        preview.findViewById<TextView>(R.id.tvSerialNumber).performClick()
        // Clicking the serial number selects the picture, and it is numbered 1 as the first pick.
        assertEquals("1", preview.findViewById<TextView>(R.id.tvSerialNumber).text.toString())
        preview.findViewById<View>(R.id.tvPreviewSend).performClick()
        assertTrue(preview.isFinishing)
        // Hands the preview's result intent back to the selector under result code 18. The
        // selector then finishes, as asserted next.
        shadowOf(selector).receiveResult(previewIntent, 18, shadowOf(preview).resultIntent)
        assertTrue(selector.isFinishing)

        pumpUntil("picture saved", 30_000) { ResourceStore.resources.any { it.name == "board" } }
        // The stored picture must match the PNG file's bytes exactly.
        assertArrayEquals(png.readBytes(), ResourceStore.resources.first { it.name == "board" }.bytes)
        pumpUntil("mine list shows it") { m.names(m.minePage()!!).contains("board") }
    }

    @Test
    fun transferListShowsFailedUploadAndNoTask() {
        // the server refuses every chunk: the upload ends in state 2
        StandInServer.http("/api/resource/res_upload", "POST") { ResourceEndpoints.uploadResp(500, "磁盘已满") }
        val m = MainOnResource().also { main = it }
        val file = runFile("refused.txt", "refused".toByteArray())
        // Queues the upload straight through RetrofitUpload, without the picker or the size check
        // path.
        RetrofitUpload.get().addFileToTask(file.path, "text/plain")
        // Exactly one row in state 2 means the refused upload was recorded as stopped.
        pumpUntil("upload failed") { UploadDaoUtil.getInstance().queryUploadDaoByState(2).size == 1 }

        m.showMine()
        m.resource().requireView().findViewById<View>(R.id.ivUploading).performClick()
        // ivUploading starts FileTransmissionActivity with a plain startActivity. The test
        // rebuilds it from that intent.
        val intent = shadowOf(m.activity).nextStartedActivity
        assertEquals(FileTransmissionActivity::class.java.name, intent.component?.className)
        val list = Robolectric.buildActivity(FileTransmissionActivity::class.java, intent).setup().get()
        val pager = list.findViewById<ViewPager>(R.id.resource_transmission_pager)
        // The pager's first page must show a single row whose state text is file_upload_fail.
        pumpUntil("upload row") {
            val rv = pager.getChildAt(0)?.findViewById<RecyclerView>(R.id.recyclerUpload)
            rv != null && rv.childCount == 1 &&
                rv.getChildAt(0).findViewById<TextView>(R.id.tvUploadState).text.toString() == app.getString(R.string.file_upload_fail)
        }
        assertEquals("refused.txt", pager.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerUpload).getChildAt(0)
            .findViewById<TextView>(R.id.tvResourceNameOne).text.toString())
    }

    @Test
    fun wifiBackResumesThePendingUploadAndRefreshesTheLists() {
        // chunk 2 is refused once: the upload stops after chunk 1, in state 2
        var refuse = true
        // refuse flips to false on the first chunk-2 refusal. Every later request, including the
        // resumed chunk 2, goes to the regular upload handler.
        StandInServer.http("/api/resource/res_upload", "POST") { req ->
            if (refuse && req.param("chunkNumber") == "2") { refuse = false; ResourceEndpoints.uploadResp(500, "中断") }
            else ResourceEndpoints.upload(StandInServer, req)
        }
        val m = MainOnResource().also { main = it }
        // 300,000 bytes, large enough that the upload has a chunk 2 to refuse.
        val file = runFile("pending.txt", ByteArray(300_000) { 'p'.code.toByte() })
        RetrofitUpload.get().addFileToTask(file.path, "text/plain")
        pumpUntil("upload interrupted", 30_000) { UploadDaoUtil.getInstance().queryUploadDaoByState(2).size == 1 }

        // Count of list requests before the network returns, so the refresh after it can be
        // measured.
        val lists = StandInServer.requestsTo("/api/resource/resource").size
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric's ConnectivityManager now reports connected Wi-Fi. The broadcast below is
        // what makes the app react.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))

        pumpUntil("upload resumed and saved", 30_000) { ResourceStore.resources.any { it.name == "pending" } }
        // All 300,000 bytes arrive, so the resume sent the remaining chunks rather than leaving
        // the file short.
        assertEquals(300_000, ResourceStore.resources.first { it.name == "pending" }.bytes!!.size)
        assertTrue(GlobalAppBean.isNetConnect)
        // At least two more list requests are expected once the network is back.
        pumpUntil("lists refreshed") { StandInServer.requestsTo("/api/resource/resource").size >= lists + 2 }
    }

    @Test
    fun wifiLostShowsTheNetworkErrorAndSendsNothing() {
        val m = MainOnResource().also { main = it }
        val page = m.publicPage()!!
        pumpUntil("public list") { m.names(page).isNotEmpty() }
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The app's receiver turns the flag false once it handles the broadcast.
        pumpUntil("offline") { !GlobalAppBean.isNetConnect }

        val before = StandInServer.requestsTo("/api/resource/resource").size
        val refresh = page.requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)
        // a pull is taken only once the first load's header has gone back
        pumpUntil("refresh idle") { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        // Starts a pull refresh while offline.
        refresh.autoRefresh()
        // The page must show net_network_exception instead of calling out.
        pumpUntil("network error shown", 10_000) { texts(page.requireView()).contains(app.getString(R.string.net_network_exception)) }
        // No list request was added while offline.
        assertEquals(before, StandInServer.requestsTo("/api/resource/resource").size)
    }
}

/**
 * Collects the text of every shown TextView under v, depth first. Buttons and edit fields count,
 * since they are TextViews. isShown also requires every ancestor to be visible, so text inside
 * hidden groups is left out.
 */
fun texts(v: View): List<String> = when (v) {
    is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
    is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}
