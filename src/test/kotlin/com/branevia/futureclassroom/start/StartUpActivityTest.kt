/*
 * Launches StartUpActivity on an emptied app state and checks that the latest dialog is a showing
 * PrivacyPolicyDialog whose content view holds the consent text.
 */
package com.branevia.futureclassroom.start

import android.widget.TextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.start.StartUpActivity
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.idleMain
import com.branevia.futureclassroom.widget.PrivacyPolicyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The launcher starts and, before any consent, shows the consent dialog. */
@RunWith(RobolectricTestRunner::class)
class StartUpActivityTest {

    @Test
    fun launcherShowsConsentDialog() {
        // Empties SPCache, where TestSession.consent() stores isAgreeProtocolDialog, so this
        // launch starts as if nothing had been agreed yet.
        TestSession.fresh()
        Robolectric.buildActivity(StartUpActivity::class.java).setup()
        // Runs what the activity posted to the main looper during setup, so a dialog shown from
        // those tasks exists before the check.
        idleMain()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyPolicyDialog && dialog.isShowing)
        // The dialog's context resolves the same string resource that the content view is expected
        // to show.
        val app = dialog.context
        assertEquals(app.getString(R.string.login_protocol_dialog_text),
            dialog.findViewById<TextView>(R.id.tv_privacy_policy_content).text.toString())
    }
}
