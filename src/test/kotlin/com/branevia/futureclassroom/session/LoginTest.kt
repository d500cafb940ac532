/*
 * Tests logging in on LoginActivity, reached the way the app reaches it. StartUpActivity runs with
 * the protocol already agreed and has its guide skipped with tvJump. openLogin starts TestServer
 * at a chosen server version and returns the LoginActivity built from the intent StartUpActivity
 * started. signIn fills the IP, account and password fields, sets the consent box, clicks sign in,
 * then idles the main looper. The tests check several results: the requests StandInServer
 * recorded, the socket port the login message arrived on (7373 for 3.6, 7474 for 3.4), what was
 * stored in SPCache and ConsoleDaoUtil, toasts, and the history popups that refill the fields.
 */
package com.branevia.futureclassroom.session

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.greendao.utils.ConsoleDaoUtil
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.start.StartUpActivity
import com.branevia.futureclassroom.testing.TestServer
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.idleMain
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.LoginEndpoints
import standin.StandInServer

/** Logging in on LoginActivity (reached from StartUpActivity) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = TestSession.fresh()

    @After
    fun tearDown() = TestSession.tearDown()

    /** StartUpActivity after consent, first start: skip the guide, open the LoginActivity it starts. */
    private fun openLogin(version: String = StandInServer.DEFAULT_VERSION): LoginActivity {
        TestServer.start(version)
        // Stored before StartUpActivity is built, so it starts as after consent.
        SPCache.getInstance().putBoolean("isAgreeProtocolDialog", true)
        val start = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        start.findViewById<View>(R.id.tvJump).performClick()
        // awaitStarted returns the intent StartUpActivity started, and LoginActivity is built from
        // it so it gets the same extras.
        return Robolectric.buildActivity(LoginActivity::class.java, awaitStarted(LoginActivity::class.java)).setup().get()
    }

    private fun signIn(a: LoginActivity, ip: String, account: String, password: String, agree: Boolean = true) {
        a.findViewById<EditText>(R.id.etLoginIP).setText(ip)
        a.findViewById<EditText>(R.id.etLoginAccount).setText(account)
        a.findViewById<EditText>(R.id.etLoginPwd).setText(password)
        // Set directly rather than clicked, so consent is exactly agree whatever its previous
        // state.
        a.findViewById<CheckBox>(R.id.cbProtocol).isChecked = agree
        a.findViewById<View>(R.id.btSignIn).performClick()
        // Lets toasts and requests caused by the click settle before the caller checks them.
        idleMain()
    }

    @Test
    fun loginRunsTheChainAndTheLoginSocketThenOpensMain() {
        val login = openLogin("3.6")
        signIn(login, TestServer.ip, LoginEndpoints.TEACHER, LoginEndpoints.PASSWORD)
        awaitStarted(MainActivity::class.java, 30_000)

        // The login chain sends one POST login, one sysdata_info and one GET login before
        // MainActivity appears.
        assertEquals(1, StandInServer.requestsTo("/api/login/login", "POST").size)
        assertEquals(1, StandInServer.requestsTo("/api/system/sysdata_info").size)
        assertEquals(1, StandInServer.requestsTo("/api/login/login", "GET").size)
        // getRegisterInfo may arrive after MainActivity starts, so it is waited for instead of
        // asserted at once.
        waitUntil { StandInServer.requestsTo("/api/login/getRegisterInfo").isNotEmpty() }
        assertEquals("3.6", VersionControl.serverVersion)
        // Against a 3.6 server the login message goes to port 7373.
        assertTrue("3.6 logs in on 7373", StandInServer.receivedOn(7373, "userlogin:login").isNotEmpty())
        assertEquals(TestServer.ip, SPCache.getInstance().getString("connectServerIp"))
        // A successful login stores the IP as the current server and as the only entry in the IP
        // history.
        assertEquals(listOf(TestServer.ip), SPCache.getInstance().getList("loginListIp"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun belowServer35TheClassroomsAreStoredAndTheSocketIs7474() {
        val login = openLogin("3.4")
        signIn(login, TestServer.ip, LoginEndpoints.TEACHER, LoginEndpoints.PASSWORD)
        awaitStarted(MainActivity::class.java, 30_000)

        // Against 3.4 the classrooms are fetched once and stored with ids 1 and 2, in that order.
        assertEquals(1, StandInServer.requestsTo("/api/school/get_classroom_by_user_id").size)
        val rooms = ConsoleDaoUtil.getInstance().queryAllConsoleClsRoomList()
        assertEquals(listOf(1L, 2L), rooms.map { it.id })
        // Below 3.5 the login message goes to port 7474 instead.
        assertTrue(StandInServer.receivedOn(7474, "userlogin:login").isNotEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        val login = openLogin()
        signIn(login, TestServer.ip, LoginEndpoints.TEACHER, "wrong1")
        // The server's refusal text reaches the user as a toast.
        waitUntil { "账号或密码错误" in toastTexts() }
        // The chain stops before sysdata_info, and the activity stays open.
        assertTrue(StandInServer.requestsTo("/api/system/sysdata_info").isEmpty())
        assertTrue(!login.isFinishing)
    }

    @Test
    fun emptyFieldsShortAccountBadIpAndNoConsentAreRefusedBeforeAnyRequest() {
        val login = openLogin()
        // Each call breaks one rule: empty account, empty password, the three-character account
        // 100, an IP of three parts, and consent unticked.
        signIn(login, TestServer.ip, "", LoginEndpoints.PASSWORD)
        signIn(login, TestServer.ip, LoginEndpoints.TEACHER, "")
        signIn(login, TestServer.ip, "100", LoginEndpoints.PASSWORD)
        signIn(login, "127.0.0", LoginEndpoints.TEACHER, LoginEndpoints.PASSWORD)
        signIn(login, TestServer.ip, LoginEndpoints.TEACHER, LoginEndpoints.PASSWORD, agree = false)
        val texts = toastTexts()
        for (id in listOf(R.string.login_input_account, R.string.login_input_password,
                R.string.login_input_account_error, R.string.login_input_ok_ip, R.string.login_no_agree_protocol)) {
            // Each refusal message must have been toasted. The message is also the assertion text,
            // so a failure names it.
            assertTrue(login.getString(id), login.getString(id) in texts)
        }
        // A short real-time wait lets any stray request arrive before checking that StandInServer
        // recorded none.
        Thread.sleep(300)
        assertTrue(StandInServer.requests.isEmpty())
    }

    @Test
    fun historyPopUpsRefillIpAndAccount() {
        val first = openLogin()
        first.findViewById<View>(R.id.ivShowLoginIP).performClick()
        // With no saved history, the IP arrow only toasts login_toast_show_no_history.
        assertTrue(first.getString(R.string.login_toast_show_no_history) in toastTexts())

        SPCache.getInstance().putList("loginListIp", listOf(TestServer.ip, "10.0.0.9"))
        // Account history entries are stored as account#password. Picking one fills both fields,
        // as the asserts below show.
        SPCache.getInstance().putList("loginListAccount", listOf("1001#123456", "admin#abc12345"))
        fun pick(arrow: Int, position: Int): LoginActivity {
            // Each fresh LoginActivity reads the saved lists and prefills the first stored IP.
            val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            assertEquals(TestServer.ip, a.findViewById<EditText>(R.id.etLoginIP).text.toString())
            a.findViewById<View>(arrow).performClick()
            val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
            // Simulates tapping the popup's row at that position, with the row view built by its
            // adapter.
            list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
            return a
        }
        assertEquals("10.0.0.9", pick(R.id.ivShowLoginIP, 1).findViewById<EditText>(R.id.etLoginIP).text.toString())
        val a = pick(R.id.ivShowLoginAccount, 1)
        assertEquals("admin", a.findViewById<EditText>(R.id.etLoginAccount).text.toString())
        assertEquals("abc12345", a.findViewById<EditText>(R.id.etLoginPwd).text.toString())
    }
}
