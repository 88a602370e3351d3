/*
 * Logs at error level as "where: message" under the given tag, with the exception's stack trace.
 */
package logging

import android.util.Log

object AppLog {
    fun logError(tag: String, where: String, e: Exception, message: String) {
        Log.e(tag, "$where: $message", e)
    }
}
