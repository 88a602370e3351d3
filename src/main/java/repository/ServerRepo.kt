/*
 * Keeps all servers in one SharedPreferences file: "server_list" holds a JSON array of keys, and
 * each key has a "config_" entry with the profile as Gson JSON and a "raw_" entry with the
 * original config. Any call before init throws.
 */
package repository

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.oblavel.bitbak2024.app.v2ray.dto.ProfileItem
import org.json.JSONArray
import java.util.UUID

/** The stored servers: the key list, each key's profile and its raw config. App.onCreate gives it its context. */
object ServerRepo {
    private const val LIST = "server_list"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("servers", Context.MODE_PRIVATE)
    }

    fun clearServers() = prefs.edit().clear().apply()

    /** Stores the profile under a new key, added to the server list; returns the key. */
    fun encodeServerConfig(item: ProfileItem): String {
        // A random UUID with its dashes removed, which leaves 32 hex characters.
        val key = UUID.randomUUID().toString().replace("-", "")
        val list = JSONArray(decodeServerList()).put(key)
        // The profile and the updated list go in one edit, so they are saved together;
        // clearServers wipes this whole file, keys and entries alike.
        prefs.edit().putString("config_$key", Gson().toJson(item)).putString(LIST, list.toString()).apply()
        return key
    }

    fun encodeServerRaw(key: String, json: String) = prefs.edit().putString("raw_$key", json).apply()

    fun decodeServerList(): MutableList<String> {
        val array = JSONArray(prefs.getString(LIST, null) ?: return mutableListOf())
        return MutableList(array.length()) { array.getString(it) }
    }
}
