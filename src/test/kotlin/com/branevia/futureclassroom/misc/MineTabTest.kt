/*
 * Drives the Mine tab of MainActivity under Robolectric after TestSession.login. It covers the
 * profile, scanning panel codes, the user's own code dialog, name and password edits, and the
 * account deletion dial. openMine builds a MainOnMine and records it in main so tearDown can close
 * it. scan registers a teardown lambda in scanners for each scanner it builds. tearDown runs the
 * scanner teardowns first, then closes main, then calls TestSession.tearDown. Results on the
 * server side are read back from StandInServer, MineEndpoints and LoginEndpoints.
 */
package com.branevia.futureclassroom.misc

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.mine.account.AccountLogoutActivity
import com.branevia.futureclassroom.mvpmodule.mine.account.AccountSecurityActivity
import com.branevia.futureclassroom.mvpmodule.mine.account.ModifyAccountActivity
import com.branevia.futureclassroom.mvpmodule.mine.account.ModifyPasswordActivity
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.waitUntil
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ConsoleEndpoints
import standin.LoginEndpoints
import standin.MineEndpoints
import standin.StandInServer

/** The Mine tab after login, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    /**
     * Set only by openMine. It stays null in tests that build their own screens, and then
     * tearDown's safe call skips closing it.
     */
    private var main: MainOnMine? = null

    @Before
    fun setUp() {
        // Each test starts logged in, including tests that never open the Mine tab but edit the
        // teacher account.
        TestSession.login()
    }

    @After
    fun tearDown() {
        // Scanners are torn down before the main activity that started them. runCatching keeps one
        // failing teardown from skipping the others or TestSession.tearDown.
        scanners.forEach { runCatching(it) }
        main?.close()
        TestSession.tearDown()
    }

    /**
     * The tab is remembered as soon as it is built, so tearDown closes it even if the test fails
     * midway.
     */
    private fun openMine(): MainOnMine = MainOnMine().also { main = it }

    @Test
    fun profileShowsTheLoggedInUser() {
        val view = openMine().view()
        // The bottom nav container must hold exactly one child for this logged-in account.
        assertEquals(1, main!!.activity.findViewById<ViewGroup>(R.id.mainBottomNav).childCount)
        assertEquals("张老师", view.findViewById<TextView>(R.id.iv_name).text.toString())
        val roles = view.findViewById<LinearLayout>(R.id.ll_identify_content)
        // texts flattens every TextView under the roles container, so an extra or missing role
        // label changes the list and fails the check.
        assertEquals(listOf("教师"), texts(roles))
    }

    /** Opens the scanner from the Mine tab as the user does and gives it the code content. */
    private fun scan(mine: MainOnMine, content: String): CaptureActivity {
        // cl_smart_campus starts the scanner for a result, so the intent is read from the
        // activity's started queue instead of a running screen.
        mine.view().findViewById<View>(R.id.cl_smart_campus).performClick()
        val started = shadowOf(mine.activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component?.className)
        // The scanner must be started with request code 110. ScreenCastTest waits for the same
        // value.
        assertEquals(110, started.requestCode)
        // The scanner is built from the very intent MainActivity started, so any extras it carried
        // reach CaptureActivity.
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, started.intent).setup()
        // Registered right after setup, so the scanner is still paused, stopped and destroyed in
        // tearDown if an assertion below fails.
        scanners.add { scanner.pause().stop().destroy() }
        // codeInput and confirmButton let the test feed the code content as text instead of
        // through the camera.
        scanner.get().codeInput.setText(content)
        scanner.get().confirmButton.performClick()
        // A non-empty resultText marks the end of identification, whether it succeeded or failed.
        waitUntil(10_000, "the identification result") { scanner.get().resultText.text.isNotEmpty() }
        return scanner.get()
    }

    /**
     * Teardown actions for every scanner built by scan, run in insertion order by tearDown.
     */
    private val scanners = ArrayList<() -> Unit>()

    @Test
    fun scanningAPanelCodeIdentifiesItAndSwitchesTheConsoleToItsRoom() {
        grantCamera()
        val mine = openMine()
        // The classroom list fills in after the tab opens. The first() lookup below would throw if
        // it ran before that.
        waitUntil(10_000, "the console's classrooms") { GlobalData.classroomList?.isNotEmpty() == true }
        val room = ConsoleEndpoints.room(2)
        // The room's classroom is the one whose first device has the room's MAC. first throws if
        // none matches, which fails the test early.
        val classroom = GlobalData.classroomList!!.first { it.devices?.get(0)?.mac == room.mac }

        // The content carries the code the panel currently shows for that MAC.
        val scanner = scan(mine, MineEndpoints.panelCodeContent(room.mac))

        assertEquals("识别成功", scanner.resultText.text.toString())
        // The unlock record must hold exactly one pair of the scanned MAC and the teacher account,
        // so a second unlock would also fail.
        assertEquals(listOf(room.mac to LoginEndpoints.TEACHER), MineEndpoints.unlocked.toList())
        val console = mine.activity.findViewById<TextView>(R.id.tvConsoleTopCls)
        // The console title changes some time after the scan, so it is polled until it shows the
        // classroom's name.
        waitUntil(10_000, "the console on the scanned room") { console.text.toString() == classroom.name }
    }

    @Test
    fun aStaleCodeIsNotIdentified() {
        grantCamera()
        val mine = openMine()
        val mac = ConsoleEndpoints.room(2).mac
        // The content is taken before newPanelCode runs, so it refers to a code that is no longer
        // current.
        val stale = MineEndpoints.panelCodeContent(mac)
        MineEndpoints.newPanelCode(mac) // the panel shows a new code meanwhile

        val scanner = scan(mine, stale)

        assertEquals("识别失败", scanner.resultText.text.toString())
        assertEquals("二维码已失效，请刷新后重新扫描", latestToast())
        // A refused code must not record any unlock.
        assertTrue(MineEndpoints.unlocked.isEmpty())
    }

    @Test
    fun myCodeShowsTheServersCodeAsAQrImage() {
        val mine = openMine()
        mine.view().findViewById<View>(R.id.cl_mine_code).performClick()
        waitUntil(10_000, "the code dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val image = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.misc_iv_mine_code)
        // A bitmap with non-zero width shows the code was actually rendered into the ImageView,
        // not just that the dialog opened.
        assertTrue((image.drawable as BitmapDrawable).bitmap.width > 0)
        // Exactly one GET to the QR code endpoint and one recorded user code, so a repeated
        // request fails the test.
        assertEquals(1, StandInServer.requestsTo("/api/educontrol/appqrcode", "GET").size)
        assertEquals(1, MineEndpoints.userCodes.size)
    }

    @Test
    fun editingTheNameShowsItOnTheMineTab() {
        val mine = openMine()
        // The edit screen is built alongside the open Mine tab, so the new name must reach the tab
        // without the test navigating back.
        val edit = Robolectric.buildActivity(ModifyAccountActivity::class.java).setup().get()
        edit.findViewById<EditText>(R.id.et_modify_account).setText("王老师")
        edit.findViewById<View>(R.id.tv_complete).performClick()

        // The tab shows the new name some time after the save, so it is polled.
        waitUntil(10_000, "the new name on the Mine tab") {
            mine.view().findViewById<TextView>(R.id.iv_name).text.toString() == "王老师"
        }
        // The stored account on the server must also carry the name, so a change made only on the
        // device fails.
        assertEquals("王老师", StandInServer.accounts[LoginEndpoints.TEACHER]!!.name)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun changingThePasswordLogsOut() {
        // This test never calls openMine, so main stays null and only TestSession's teardown
        // applies.
        val page = Robolectric.buildActivity(ModifyPasswordActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.et_old_psw).setText(LoginEndpoints.PASSWORD)
        page.findViewById<EditText>(R.id.et_new_psw).setText("abc12345")
        page.findViewById<EditText>(R.id.et_confirm_psw).setText("abc12345")
        page.findViewById<View>(R.id.tv_complete).performClick()

        // The server's stored password must change before the logout is checked.
        waitUntil(10_000, "the password change") { StandInServer.accounts[LoginEndpoints.TEACHER]!!.password == "abc12345" }
        // Logout is detected by LoginActivity being the next started activity. peek leaves it
        // queued.
        waitUntil(10_000, "the login screen") {
            shadowOf(page).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name
        }
    }

    @Test
    fun wrongOldPasswordIsRefusedBeforeAnyRequest() {
        val page = Robolectric.buildActivity(ModifyPasswordActivity::class.java).setup().get()
        // An old password that differs from LoginEndpoints.PASSWORD.
        page.findViewById<EditText>(R.id.et_old_psw).setText("999999")
        page.findViewById<EditText>(R.id.et_new_psw).setText("abc12345")
        page.findViewById<EditText>(R.id.et_confirm_psw).setText("abc12345")
        page.findViewById<View>(R.id.tv_complete).performClick()
        waitUntil(5_000, "the toast") { latestToast() != null }

        assertEquals("旧密码错误", latestToast())
        // No request at all to the change-password path shows the old password was checked on the
        // device.
        assertTrue(StandInServer.requestsTo("/api/login/changepass").isEmpty())
        assertEquals(LoginEndpoints.PASSWORD, StandInServer.accounts[LoginEndpoints.TEACHER]!!.password)
    }

    @Test
    fun accountDeletionDialsOnlyOnceTheRiskIsConfirmed() {
        val security = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().get()
        // tv_logout starts AccountLogoutActivity. Its started intent is replayed to build that
        // screen.
        security.findViewById<View>(R.id.tv_logout).performClick()
        val next = shadowOf(security).nextStartedActivity
        val page = Robolectric.buildActivity(AccountLogoutActivity::class.java, next).setup().get()

        // First press with the risk box unchecked must give the no_confirm_risks toast and start
        // nothing.
        page.findViewById<View>(R.id.tv_call_help).performClick()
        assertEquals(page.getString(R.string.no_confirm_risks), latestToast())
        assertEquals(null, shadowOf(page).peekNextStartedActivity())

        // Checking is_look lets the same button start the dialler.
        page.findViewById<CheckBox>(R.id.is_look).isChecked = true
        page.findViewById<View>(R.id.tv_call_help).performClick()
        val dial = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:4000000000"), dial.data)
        assertNotNull(dial)
    }
}
