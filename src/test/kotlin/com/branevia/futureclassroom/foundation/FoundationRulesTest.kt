/*
 * Checks rules outside the console: VersionControl's licence query and version flags, the password
 * change page's validation and input filter, and LoginModel's saved login history. Each test sets
 * up its own session through TestSession, either logging in with a given version or account, or
 * starting fresh with nothing stored. tearDown clears that session after every test. Waits use
 * waitUntil on toasts or server-side state because requests answer asynchronously.
 */
package com.branevia.futureclassroom.foundation

import android.view.View
import android.widget.EditText
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.login.LoginCallBack
import com.branevia.futureclassroom.mvpmodule.login.LoginModel
import com.branevia.futureclassroom.mvpmodule.mine.account.ModifyPasswordActivity
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.idleMain
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.LoginEndpoints
import standin.StandInServer

/** The foundation's rules: licence check, server versions, password rules, login history. */
@RunWith(RobolectricTestRunner::class)
class FoundationRulesTest {

    /**
     * Runs after every test, so the next login starts from a cleared session.
     */
    @After
    fun tearDown() = TestSession.tearDown()

    @Test
    fun licenceCheckThatFailsAnswersNothingAndShowsTheError() {
        TestSession.login()
        // After login, the licence query fails with 500. The callback must never fire; only the
        // error toast shows.
        StandInServer.http("/api/login/getRegisterInfo") { StandInServer.fail(500, "授权查询失败") }
        var answer: Boolean? = null
        VersionControl.getRegisterInfo { answer = it }
        waitUntil { "授权查询失败" in toastTexts() }
        // Draining the main looper after the toast gives a late callback the chance to set answer
        // before it is checked.
        idleMain()
        assertEquals(null, answer)
    }

    @Test
    fun serverVersionDecidesTheNewerPaths() {
        // Each login replaces the reported server version. At 3.4 the 3.5 check is false; at 3.6
        // the 3.5 and 3.6 checks hold and the 3.7 one does not.
        TestSession.login(version = "3.4")
        assertEquals("3.4", VersionControl.serverVersion)
        assertFalse(VersionControl.isSupportVersion_3_5())

        TestSession.login(version = "3.6")
        assertTrue(VersionControl.isSupportVersion_3_5())
        assertTrue(VersionControl.isSupportVersion_3_6())
        assertFalse(VersionControl.isSupportVersion_3_7)
    }

    /**
     * Fills the old password with the account's known one and the new one twice, then taps
     * complete. Callers check toasts and server state rather than the returned page.
     */
    private fun changePassword(newPassword: String): ModifyPasswordActivity {
        val page = Robolectric.buildActivity(ModifyPasswordActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.et_old_psw).setText(LoginEndpoints.PASSWORD)
        page.findViewById<EditText>(R.id.et_new_psw).setText(newPassword)
        page.findViewById<EditText>(R.id.et_confirm_psw).setText(newPassword)
        page.findViewById<View>(R.id.tv_complete).performClick()
        return page
    }

    @Test
    fun adminPasswordNeedsASymbolAsWell() {
        // For the admin account, letters and digits alone are refused with a toast before any
        // request. Adding symbols lets the change reach the server, which stores the new password.
        TestSession.login(LoginEndpoints.ADMIN)
        changePassword("abc12345")
        waitUntil { "管理员密码须为8-16位，且同时包含字母、数字和特殊字符" in toastTexts() }
        assertTrue(StandInServer.requestsTo("/api/login/changepass").isEmpty())

        changePassword("abc123!@")
        waitUntil { StandInServer.accounts[LoginEndpoints.ADMIN]!!.password == "abc123!@" }
    }

    @Test
    fun passwordFieldDropsSpacesAndCharactersOutsideTheAllowedSet() {
        TestSession.login()
        val page = Robolectric.buildActivity(ModifyPasswordActivity::class.java).setup().get()
        val field = page.findViewById<EditText>(R.id.et_new_psw)
        // The filter drops the space, backquote, double quote and backslash but keeps letters,
        // digits and #, so the text becomes abc1#.
        field.setText("ab c`1\"#\\")
        assertEquals("abc1#", field.text.toString())
    }

    @Test
    fun loginHistoryKeepsTheThreeNewestAddressesNewestFirst() {
        // fresh starts with empty stored lists, so the history comes only from these five saves.
        TestSession.fresh()
        val model = LoginModel(object : LoginCallBack {
            override fun onSuccess() {}
            override fun onFail(msg: String) {}
        })
        listOf("10.0.0.1", "10.0.0.2", "10.0.0.1", "10.0.0.3", "10.0.0.4")
            .forEach { model.saveLoginInfo(it, "1001", "123456") }
        assertEquals(listOf("10.0.0.4", "10.0.0.3", "10.0.0.1"), SPCache.getInstance().getList("loginListIp"))
        // The same account and password saved five times is kept once, as account#password.
        assertEquals(listOf("1001#123456"), SPCache.getInstance().getList("loginListAccount"))
    }
}
