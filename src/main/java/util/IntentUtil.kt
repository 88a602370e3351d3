/*
 * Broadcasts only inside the app under ACTION; a receiver must register with LocalBroadcastManager
 * for "intent_util_code" and read the int extra "code".
 */
package util

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object IntentUtil {
    const val ACTION = "intent_util_code"

    /** Sends a local broadcast with the code as extra "code". */
    fun sendLocalBroadcast(context: Context, code: Int) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION).putExtra("code", code))
    }
}
