/*
 * Covers the first start of StartUpActivity under Robolectric: the consent dialog it shows, what
 * agreeing and disagreeing do, and the guide pager that leads to LoginActivity. Each test begins
 * from TestSession.fresh(), so no consent is stored and the dialog must appear. consentDialog()
 * takes the latest dialog Robolectric recorded and fails the test unless it is a
 * PrivacyPolicyDialog that is showing. After each click, idleMain() lets the main-thread work it
 * queued run before the preference and view checks.
 */
package com.branevia.futureclassroom.session

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.mvpmodule.greendao.DaoManager
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.start.StartUpActivity
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.idleMain
import com.branevia.futureclassroom.widget.PrivacyPolicyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Start-up: the launcher check, consent dialog, guide pages. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    @Before
    fun setUp() = TestSession.fresh()

    private fun consentDialog(): PrivacyPolicyDialog {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("the consent dialog shows", dialog is PrivacyPolicyDialog && dialog.isShowing)
        return dialog as PrivacyPolicyDialog
    }

    @Test
    fun launcherShowsConsentDialogWhoseLinksOpenTheProtocols() {
        val activity = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        val content = consentDialog().findViewById<TextView>(R.id.tv_privacy_policy_content)
        // The consent text carries its links as ClickableSpans; exactly two are expected, and
        // clicking the first must add a fragment tagged userProtocol.
        val spans = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        spans[0].onClick(content)
        idleMain()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("userProtocol"))
    }

    @Test
    fun agreeInitialisesAndShowsTheGuideWhoseSkipOpensLogin() {
        val activity = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        consentDialog().findViewById<View>(R.id.btn_agree).performClick()
        idleMain()
        // Agreeing is stored and initialisation runs at once, so a database session exists
        // afterwards.
        assertTrue(SPCache.getInstance().getBoolean("isAgreeProtocolDialog"))
        assertNotNull("initOperation opened the database", DaoManager.getInstance().daoSession)

        val pager = activity.findViewById<ViewPager2>(R.id.vpStart)
        // Three guide pages: tvJump is visible on the first page and hidden on the last, where
        // btnOpen appears instead.
        assertEquals(3, pager.adapter!!.itemCount)
        val jump = activity.findViewById<TextView>(R.id.tvJump)
        assertEquals(View.VISIBLE, jump.visibility)
        // With smoothScroll false the pager jumps straight to the last page, index 2.
        pager.setCurrentItem(2, false)
        idleMain()
        assertEquals(View.GONE, jump.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnOpen).visibility)

        activity.findViewById<View>(R.id.btnOpen).performClick()
        awaitStarted(LoginActivity::class.java)
        // StartUpActivity finishes itself as it opens the login.
        assertTrue(activity.isFinishing)
        assertTrue("the next start skips the guide", SPCache.getInstance().getBoolean("isFirstStart"))
    }

    @Test
    fun disagreeClosesTheApp() {
        val activity = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        consentDialog().findViewById<View>(R.id.btn_disagree).performClick()
        idleMain()
        assertTrue(activity.isFinishing)
        // Disagreeing finishes the activity and leaves isAgreeProtocolDialog false.
        assertTrue(!SPCache.getInstance().getBoolean("isAgreeProtocolDialog"))
    }
}
