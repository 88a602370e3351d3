/*
 * Handles incoming Firebase pushes by turning the message data map into a JSONObject and passing
 * it to PushHandler for display. An optional "left" day count suppresses the push if the app was
 * opened recently. Any exception while parsing or showing is logged and not rethrown, and new
 * tokens are ignored.
 */
package co.pelnovia.firebase

import android.util.Log
import co.bravatra.commonlib.DebugMode
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.util.Calendar
import k4.AppPrefs
import org.json.JSONObject
import p4.PushHandler

class MyFireBaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        if (DebugMode.enabled)
            Log.i("v2rayvpnfbm", "GcmListenerService > onMessageReceived: " + Gson().toJson(message))

        try {
            var remote: JSONObject? = null

            message.data?.apply {
                remote = JSONObject(this)
            }
            if (remote != null) {

                val obj = remote!!

                // "left" is a number of days: skip the push if the app was opened within that period
                if( obj.has( "left" ) ){
                    val left = obj.getInt( "left" )
                    if( left > 0 ){
                        val limit = Calendar.getInstance( )
                        // Moves the limit back 24 hours per day, e.g. left = 3 puts it 72 hours
                        // before now.
                        limit.add( Calendar.HOUR , -(24*left) )
                        // A missing stored time or unavailable storage reads as 0, which is never
                        // after the limit, so the push is shown.
                        val lastExecuted = AppPrefs.getMmkv()?.decodeLong( "appOpenedTime" ) ?: 0L
                        if( lastExecuted > limit.timeInMillis ) {
                            return
                        }
                    }
                }
                PushHandler().show(applicationContext, obj)
            }
        } catch (ex: Exception) {
            Log.e("v2rayvpnfbm", "onMessageReceived: ", ex)
        }
    }

    override fun onNewToken(token: String) {
    }
}
