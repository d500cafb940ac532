package com.branevia.futureclassroom.session

import android.view.View
import android.widget.EditText
import androidx.viewpager2.widget.ViewPager2
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.login.LoginCheckActivity
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.start.StartUpActivity
import com.branevia.futureclassroom.testing.TestServer
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.idleMain
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import com.branevia.futureclassroom.widget.UpdatePasswordDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.LoginEndpoints
import standin.Resp
import standin.StandInServer

/** Auto-login, forced logout, refused access, first password, log out (back key,
 * Settings), tabs. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * Resets the shared session state before each test, so preferences and server state from one
     * test never reach the next; savedLogin and TestSession.login write on top of it.
     */
    @Before
    fun setUp() = TestSession.fresh()

    /**
     * JUnit runs this even when an assertion in the test fails.
     */
    @After
    fun tearDown() = TestSession.tearDown()

    /** The state a finished manual login leaves: consent, guide seen, account saved. */
    private fun savedLogin(account: String = LoginEndpoints.TEACHER) {
        val ip = TestServer.start()
        // Each key mirrors one outcome of a manual login; with isSignedOut false and credentials
        // present, StartUpActivity logs in instead of opening LoginActivity, which
        // signedOutStartGoesToLogin checks the other way round.
        SPCache.getInstance().apply {
            putBoolean("isAgreeProtocolDialog", true)
            putBoolean("isFirstStart", true)
            putBoolean("isSignedOut", false)
            putString("connectServerIp", ip)
            putString("loginAccount", account)
            putString("loginPassword", LoginEndpoints.PASSWORD)
        }
    }

    /** StartUpActivity's auto-login up to the MainActivity it opens. */
    private fun autoLoginToMain(): MainActivity {
        // setup() runs create, start and resume, and the auto-login starts in there; the
        // controller is not kept because only the intent it starts matters.
        Robolectric.buildActivity(StartUpActivity::class.java).setup()
        // Waits up to 30 000 ms for the start of MainActivity; Robolectric only records that
        // start, so the intent is built into a real activity on the next line.
        val intent = awaitStarted(MainActivity::class.java, 30_000)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun nextStartLogsInAgainAndOutloginForcesTheLoginScreen() {
        savedLogin()
        autoLoginToMain()
        // Exactly one POST to the login API, so the saved credentials were replayed once.
        assertEquals(1, StandInServer.requestsTo("/api/login/login", "POST").size)
        // MainActivity must have opened its connection before any status can be pushed over it.
        assertTrue(StandInServer.awaitConn(7373))

        // The returned count must be 1, which ties the later switch to LoginActivity to this push.
        assertEquals(1, LoginEndpoints.pushLoginStatus("outlogin"))
        awaitStarted(LoginActivity::class.java)
        val app = RuntimeEnvironment.getApplication()
        // The expected toast is read from the app's own string resource.
        assertTrue(app.getString(R.string.login_other_user_force_login_in) in toastTexts())
        assertTrue(SPCache.getInstance().getBoolean("isSignedOut"))
        waitUntil { StandInServer.conns(7373).isEmpty() }
    }

    @Test
    fun logoutPlsAlsoEndsTheSession() {
        savedLogin()
        autoLoginToMain()
        assertTrue(StandInServer.awaitConn(7373))
        // Unlike outlogin, no toast is checked here: only the switch to LoginActivity and the
        // signed-out flag.
        LoginEndpoints.pushLoginStatus("logout_pls")
        awaitStarted(LoginActivity::class.java)
        assertTrue(SPCache.getInstance().getBoolean("isSignedOut"))
    }

    @Test
    fun signedOutStartGoesToLogin() {
        savedLogin()
        // Overrides the false that savedLogin wrote, so start-up must skip the auto-login.
        SPCache.getInstance().putBoolean("isSignedOut", true)
        Robolectric.buildActivity(StartUpActivity::class.java).setup()
        awaitStarted(LoginActivity::class.java)
        assertTrue(StandInServer.requests.isEmpty())
    }

    @Test
    fun errorLoginOpensTheRefusedPage607WhoseButtonLogsOut() {
        savedLogin()
        autoLoginToMain()
        assertTrue(StandInServer.awaitConn(7373))
        LoginEndpoints.pushLoginStatus("error_login")
        // A missing extra would read as the default 0 and fail the 607 check.
        val intent = awaitStarted(LoginCheckActivity::class.java)
        assertEquals(607, intent.getIntExtra("loginError", 0))

        // The recorded intent is built into the page so that its confirm button can be clicked.
        val check = Robolectric.buildActivity(LoginCheckActivity::class.java, intent).setup().get()
        check.findViewById<View>(R.id.loginCheckSure).performClick()
        awaitStarted(LoginActivity::class.java)
    }

    @Test
    fun http606OpensTheRefusedPage606() {
        savedLogin()
        // the server refuses the terminal with HTTP status 606 (RxHelper's retry handler sees it)
        StandInServer.http("/api/login/login", "GET") { Resp(606, StandInServer.result(606, "授权已过期", "error", null).toString()) }
        // Here the login is stubbed as a GET, unlike the POST counted in the first test, and the
        // reply carries 606 both as the HTTP status and in the result body.
        Robolectric.buildActivity(StartUpActivity::class.java).setup()
        val intent = awaitStarted(LoginCheckActivity::class.java, 30_000)
        assertEquals(606, intent.getIntExtra("loginError", 0))
    }

    @Test
    fun firstLoginAsksForANewPasswordAndSendsIt() {
        // For NEW_TEACHER the login leaves update_password at 0, and MainActivity answers that
        // with UpdatePasswordDialog.
        TestSession.login(LoginEndpoints.NEW_TEACHER)
        assertEquals(0, SPCache.getInstance().getInt("update_password"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as UpdatePasswordDialog
        val newPass = dialog.findViewById<EditText>(R.id.new_pass_edit)
        val surePass = dialog.findViewById<EditText>(R.id.sure_pass_edit)
        val sure = dialog.findViewById<View>(R.id.sure_button)

        // Two rejected tries: first the entries differ (abc12345 against abc12346), then they
        // match but contain no digit.
        newPass.setText("abc12345"); surePass.setText("abc12346"); sure.performClick()
        newPass.setText("abcdefgh"); surePass.setText("abcdefgh"); sure.performClick()   // no digit
        // Lets queued main-thread work, such as the toasts, run before the checks.
        idleMain()
        // Neither rejected try sent the change request.
        assertTrue(StandInServer.requestsTo("/api/login/firstChangePass").isEmpty())
        assertTrue("两次密码输入不一致" in toastTexts())

        // Matching entries with both letters and digits are accepted, and the dialog closes once
        // the request completes.
        newPass.setText("abc12345"); surePass.setText("abc12345"); sure.performClick()
        waitUntil { !dialog.isShowing }
        assertEquals("abc12345", StandInServer.accounts[LoginEndpoints.NEW_TEACHER]!!.password)
        assertEquals(1, StandInServer.accounts[LoginEndpoints.NEW_TEACHER]!!.isSignin)
        assertEquals("abc12345", SPCache.getInstance().getString("loginPassword"))
    }

    @Test
    fun firstLoginWithoutARoleStillAsksForANewPassword() {
        TestSession.login(LoginEndpoints.NEW_TEACHER)
        // Clearing the roles after login shows that the dialog does not depend on any role being
        // present.
        GlobalData.UserInfo.USER_ROLENAME = emptyList()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() is UpdatePasswordDialog)
    }

    @Test
    fun backKeyLogsOutClosingTheSockets() {
        savedLogin()
        val main = autoLoginToMain()
        assertTrue(StandInServer.awaitConn(7373))
        // The back key first asks through quitDialog; confirming that dialog is what logs out.
        main.onBackPressed()
        main.quitDialog!!.findViewById<View>(R.id.dialog_new_confirm).performClick()
        awaitStarted(LoginActivity::class.java)
        waitUntil { StandInServer.conns(7373).isEmpty() }
        assertTrue(SPCache.getInstance().getBoolean("isSignedOut"))
    }

    @Test
    fun settingsLogOutClosesTheSocketsAndShowsTheLogin() {
        savedLogin()
        autoLoginToMain()
        assertTrue(StandInServer.awaitConn(7373))
        // SettingActivity is built on top of the session that the auto-login opened.
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_logout).performClick()
        // The logout asks for confirmation in a dialog that SettingActivity shows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_new_confirm).performClick()
        awaitStarted(LoginActivity::class.java)
        waitUntil { StandInServer.conns(7373).isEmpty() }
        assertTrue(SPCache.getInstance().getBoolean("isSignedOut"))
    }

    @Test
    fun tabsOpenConsoleAndMineWhileVideoAndResourcesNeedTheLicence() {
        TestSession.login()
        // TestSession.login sets up a logged-in session without StartUpActivity, so MainActivity
        // can be built directly.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager2>(R.id.vp2MainContent)
        // navNine moves the pager to page 3, which needs no licence check.
        main.findViewById<View>(R.id.navNine).performClick()
        idleMain()
        assertEquals(3, pager.currentItem)

        // Counts the earlier licence checks, so the wait below sees only the one the video tab
        // triggers.
        val before = StandInServer.requestsTo("/api/login/getRegisterInfo").size
        main.findViewById<View>(R.id.navVideo).performClick()
        waitUntil { StandInServer.requestsTo("/api/login/getRegisterInfo").size > before }
        // The refusal is shown as a toast, and the pager stays on page 3, where navNine left it.
        waitUntil { main.getString(R.string.toast_app_type) in toastTexts() }
        assertEquals("not authorised: the tab stays", 3, pager.currentItem)

        // navHead moves back to page 0.
        main.findViewById<View>(R.id.navHead).performClick()
        idleMain()
        assertEquals(0, pager.currentItem)
    }
}
