/*
 * Builds a fresh Gson for each call; malformed JSON throws from Gson.
 */
package json

import com.google.gson.Gson

object JsonParser {
    fun <T> fromJson(type: Class<T>, json: String): T = Gson().fromJson(json, type)
}
