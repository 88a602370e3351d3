/*
 * Starts PushDialogActivity with the message as the JSON string extra "json"; NEW_TASK lets a
 * context that is not an activity, such as a service, start it.
 */
package p4

import android.content.Context
import android.content.Intent
import co.bravatra.commonlib.firebase.push.PushDialogActivity
import org.json.JSONObject

/** Joins a push message to its dialog. */
class PushHandler {
    fun show(context: Context, json: JSONObject) {
        context.startActivity(
            Intent(context, PushDialogActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("json", json.toString())
        )
    }
}
