package json

import com.google.gson.Gson

object JsonParser {
    fun fromJson(type: Class<*>, json: String): Any? = Gson().fromJson(json, type)
}
