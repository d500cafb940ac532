package com.branevia.futureclassroom.testing

/*
 * How to use the stand-in server and a logged-in app in a test (any area):
 *
 *   @RunWith(RobolectricTestRunner::class)
 *   class MyScreenTest {
 *       @Before fun setUp() { TestSession.login() }          // server up + reset, consent given,
 *                                                            // logged in through LoginHelper
 *       @After fun tearDown() { TestSession.closeSockets() }
 *
 *       @Test fun showsX() {
 *           StandInServer.http("/api/...") { StandInServer.ok(...) }   // optional override
 *           val activity = Robolectric.buildActivity(XActivity::class.java).setup().get()
 *           waitUntil { activity.findViewById<TextView>(R.id.x).text == "..." }
 *           assertEquals(1, StandInServer.requestsTo("/api/...").size)  // what the server got
 *       }
 *   }
 *
 * - TestSession.login(account, password, version, loginSocket): version is the server version
 *   ("3.4" takes the older paths, e.g. the classroom list stored through GreenDAO); loginSocket =
 *   true also opens the login WebSocket (7474, or 7373 from 3.6) and waits for its "login" reply.
 * - Accounts (standin.LoginEndpoints): TEACHER "1001", ADMIN "admin", NEW_TEACHER "1002" (default
 *   password never changed), all with PASSWORD "123456".
 * - TestServer.start(version) alone gives the stand-in without logging in; its IP is TestServer.ip.
 * - waitUntil { } runs the main looper (Rx's observeOn(mainThread), EventBus MAIN) while waiting
 *   for the stand-in's answers; idleMain() runs it once.
 * - The licence check (getRegisterInfo) always answers "not authorised": tests of screens behind it
 *   open those screens directly.
 */

import android.os.Looper
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.login.LoginCallBack
import com.branevia.futureclassroom.mvpmodule.login.LoginModel
import com.branevia.futureclassroom.net.retrofit.LoginHelper
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool
import org.robolectric.Shadows.shadowOf
import standin.LoginEndpoints
import standin.StandInServer

/** The stand-in server for tests. */
object TestServer {
    /** The address to type on the login screen / give Retrofit (127.0.0.1). */
    val ip: String get() = StandInServer.host

    /** Starts the stand-in (once per JVM), resets its state and sets the server version. */
    fun start(version: String = StandInServer.DEFAULT_VERSION): String {
        StandInServer.start()
        StandInServer.reset()
        StandInServer.serverVersion = version
        return ip
    }
}

/** The app's state as the program sets it up: consent, login, sockets. */
object TestSession {

    /** What StartUpActivity does once the user agrees to the privacy dialog. */
    fun consent() {
        SPCache.getInstance().putBoolean("isAgreeProtocolDialog", true)
        SPCache.getInstance().putBoolean("isFirstStart", true)
        (FutureCrApplication.getApplication() as FutureCrApplication).initOperation()
    }

    /**
     * Starts and resets the stand-in, gives consent, then logs in as LoginActivity does:
     * Retrofit.setUrlAndInit(ip), LoginHelper.login (login, sysdata_info, login info,
     * getRegisterInfo, and below 3.5 the classrooms), GlobalData.CURRENT_LOGIN_SERVER_IP, the saved
     * login info (LoginModel.saveLoginInfo) and isSignedOut = false. Throws if the login fails.
     */
    fun login(
        account: String = LoginEndpoints.TEACHER,
        password: String = LoginEndpoints.PASSWORD,
        version: String = StandInServer.DEFAULT_VERSION,
        loginSocket: Boolean = false,
    ) {
        val ip = TestServer.start(version)
        consent()
        var done = false
        var failure: String? = null
        val callBack = object : LoginCallBack {
            override fun onSuccess() { done = true }
            override fun onFail(msg: String) { failure = msg; done = true }
        }
        Retrofit.setUrlAndInit(ip)
        LoginHelper.login(account, password, callBack)
        waitUntil(15_000, "login through LoginHelper") { done }
        failure?.let { throw AssertionError("login failed: $it") }
        GlobalData.CURRENT_LOGIN_SERVER_IP = ip
        LoginModel(callBack).saveLoginInfo(ip, account, password)
        SPCache.getInstance().putBoolean("isSignedOut", false)
        if (loginSocket) {
            WSLoginTool.connect()
            waitUntil(15_000, "login WebSocket") {
                LoginEndpoints.LOGIN_PORTS.any { StandInServer.receivedOn(it, "userlogin:login").isNotEmpty() }
            }
        }
    }

    /** Closes the app's WebSocket clients (login, console, broadcast), as logging out does. */
    fun closeSockets() {
        runCatching { WSLoginTool.closeConnect() }
        runCatching { ConsoleSocketTool.closeConnect() }
        runCatching { IpWebSocketTool.closeConnect() }
    }
}

/** Runs the main looper's due tasks once. */
fun idleMain() {
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 10_000, what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idleMain()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}
