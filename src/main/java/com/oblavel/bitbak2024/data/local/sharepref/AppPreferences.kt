/*
 * Every Key reads and writes the entry named after the constant itself, so renaming a constant
 * loses its stored value. prefs is lateinit, so any Key call made before init throws. Writes go
 * through apply: memory updates at once and the disk write happens in the background.
 */
package com.oblavel.bitbak2024.data.local.sharepref

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

/** The app's settings, one SharedPreferences entry per key. App.onCreate gives it its context. */
object AppPreferences {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    enum class Key {
        BASE_URL, SELECTED_TIMEZONES, IS_IRANIAN_USER_BY_SERVER, IS_IRANIAN_USER, SMART_SERVER, DELAY_SMART,
        SMART_ACTIVE, CONNECTION_STATUS, SHOW_ADMOB_ADS, IS_FIRST_TIME_LAUNCH, APP_OPEN_AD_UNIT, APP_OPEN_ACTIVE;

        /**
         * An unset entry reads as null here, as false from getBoolean and as 0 from getInt.
         */
        fun getString(): String? = prefs.getString(name, null)

        fun setString(value: String?) = prefs.edit().putString(name, value).apply()

        fun getBoolean() = prefs.getBoolean(name, false)

        fun setBoolean(value: Boolean) = prefs.edit().putBoolean(name, value).apply()

        fun getInt() = prefs.getInt(name, 0)

        /** A list stored as a JSON array of strings; null when unset. */
        fun getStringList(): List<String>? {
            // An unset key returns null before any parsing; a stored value that is not a JSON
            // array makes JSONArray throw JSONException.
            val array = JSONArray(getString() ?: return null)
            return List(array.length()) { array.getString(it) }
        }
    }
}
