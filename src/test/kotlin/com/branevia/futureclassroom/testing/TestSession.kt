package com.branevia.futureclassroom.testing

/*
 * How to use the stand-in server and a logged-in app in a test (any area):
 *
 *   @RunWith(RobolectricTestRunner::class)
 *   class MyScreenTest {
 *       @Before fun setUp() { TestSession.login() }          // fresh app state, server up + reset,
 *                                                            // consent given, logged in through
 *                                                            // LoginHelper
 *       @After fun tearDown() { TestSession.tearDown() }     // app sockets closed, EventBus emptied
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
 *   A test that does not log in calls TestSession.fresh() first: the app's singletons outlive a
 *   Robolectric test (SPCache's preferences, the GreenDAO session, EventBus subscribers), and
 *   fresh() empties them.
 * - waitUntil { } runs the main looper (Rx's observeOn(mainThread), EventBus MAIN) while waiting
 *   for the stand-in's answers; idleMain() runs it once.
 * - awaitStarted(XActivity::class.java) waits for the app to start that activity and returns its
 *   Intent (Robolectric.buildActivity(X::class.java, intent).setup() then opens it);
 *   toastTexts() lists the texts of the toasts shown so far (ToastUtil's custom views included).
 * - The licence check (getRegisterInfo) always answers "not authorised": tests of screens behind it
 *   open those screens directly.
 */

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.FileProvider
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.greendao.DaoManager
import com.branevia.futureclassroom.mvpmodule.login.LoginCallBack
import com.branevia.futureclassroom.mvpmodule.login.LoginModel
import com.branevia.futureclassroom.net.retrofit.LoginHelper
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool
import com.branevia.futureclassroom.utils.timer.Timer
import org.greenrobot.eventbus.EventBus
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

    /** Empties what the app's singletons kept from an earlier test in this JVM: SPCache's
     * preferences, the GreenDAO session (reopened on the next use), EventBus subscribers. */
    fun fresh() {
        val sp = SPCache::class.java.getDeclaredField("sp").apply { isAccessible = true }
        (sp.get(SPCache.getInstance()) as SharedPreferences).edit().clear().commit()
        DaoManager.getInstance().closeDataBase()
        DaoManager::class.java.getDeclaredField("mDaoMaster").apply { isAccessible = true }
            .set(DaoManager.getInstance(), null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // external storage mounted as on a phone: otherwise the app's paths fall back to
        // Environment.getRootDirectory(), a real directory of this machine
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // timers a screen of an earlier test left running: their shared tick stream stalls once
        // Robolectric resets the main looper, so it must be let go before the next test
        Timer.getTags().forEach { runCatching { Timer.remove(it) } }
        // FileProvider keeps the roots of the first test that asked; this test's directories differ
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** For @After: the app's WebSocket clients closed (waiting until the stand-in sees them go),
     * then a fresh EventBus so no screen of this test hears the next test's events. */
    fun tearDown() {
        closeSockets()
        if (StandInServer.host.isNotEmpty()) runCatching {
            waitUntil(5_000, "app sockets closed") { StandInServer.WS_PORTS.all { StandInServer.conns(it).isEmpty() } }
        }
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** What StartUpActivity does on start (BaseActivity sends any other screen back to it without
     * this) and once the user agrees to the privacy dialog. */
    fun consent() {
        GlobalData.setEnterAppFromStartUpActivity(true)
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
        fresh()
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

/** Waits until the app starts an activity of [cls]; returns its Intent (other started activities
 * seen meanwhile are skipped). */
fun awaitStarted(cls: Class<out Activity>, timeoutMs: Long = 15_000): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    waitUntil(timeoutMs, "start of ${cls.simpleName}") {
        var next = app.nextStartedActivity
        while (next != null && found == null) {
            if (next.component?.className == cls.name) found = next
            next = if (found == null) app.nextStartedActivity else null
        }
        found != null
    }
    return found!!
}

/** Texts of every toast shown so far, oldest first. */
fun toastTexts(): List<String> {
    idleMain()
    @Suppress("DEPRECATION")
    val texts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .mapNotNull { toast -> toast.view?.let { textOf(it) } }.toMutableList()
    ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() && it !in texts }?.let { texts.add(it) }
    return texts
}

private fun textOf(v: View): String? {
    if (v is TextView) return v.text?.toString()
    if (v is ViewGroup) for (i in 0 until v.childCount) textOf(v.getChildAt(i))?.let { return it }
    return null
}
