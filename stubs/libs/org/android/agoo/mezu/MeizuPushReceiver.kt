// Stand-in for the push SDK's Meizu channel (org.android.agoo.mezu.MeizuPushReceiver). There is no
// push service here: the receiver only logs what the Meizu push intents deliver.
package org.android.agoo.mezu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

open class MeizuPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("MeizuPushReceiver", "${intent.action} ${intent.getStringExtra("message") ?: ""}")
    }
}
