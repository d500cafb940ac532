/*
 * Checks that the manifest routes a Meizu push message intent to MeizuTestReceiver. It also checks
 * that the receiver logs the action and the message extra under the MeizuPushReceiver tag.
 */
package com.branevia.futureclassroom.misc

import android.content.Intent
import com.branevia.futureclassroom.mvpmodule.umengpush.MeizuTestReceiver
import com.branevia.futureclassroom.testing.idleMain
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The Meizu push receiver is declared and gets the push intents. */
@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {

    @Test
    fun meizuPushMessageReachesTheReceiver() {
        val intent = Intent("com.meizu.flyme.push.intent.MESSAGE")
            .addCategory(app.packageName)
            .setPackage(app.packageName)
            .putExtra("message", "上课提醒")
        // getReceiversForIntent matches the declared receivers, so this fails if the declaration's
        // filter misses the action or the category.
        assertTrue(shadowOf(app).getReceiversForIntent(intent).any { it is MeizuTestReceiver })

        app.sendBroadcast(intent)
        // Broadcast delivery runs on the main looper, so the looper is idled before the logs are
        // read.
        idleMain()
        assertTrue(ShadowLog.getLogsForTag("MeizuPushReceiver").any {
            it.msg == "com.meizu.flyme.push.intent.MESSAGE 上课提醒"
        })
    }
}
