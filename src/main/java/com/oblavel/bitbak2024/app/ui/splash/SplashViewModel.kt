/*
 * Keeps the splash's server lists alive across configuration changes. Whatever subscriptionId
 * holds when a config is parsed is stamped onto the new profile, so callers must set it before
 * parsing.
 */
package com.oblavel.bitbak2024.app.ui.splash

import androidx.lifecycle.ViewModel
import com.oblavel.bitbak2024.app.v2ray.dto.EConfigType
import com.oblavel.bitbak2024.app.v2ray.dto.ProfileItem
import com.oblavel.bitbak2024.app.v2ray.dto.ServersCache
import com.oblavel.bitbak2024.app.v2ray.dto.V2rayConfig
import json.JsonParser
import repository.ServerRepo

class SplashViewModel : ViewModel() {
    var subscriptionId = ""
    val serverList = mutableListOf<String>()
    val serversCache = mutableListOf<ServersCache>()

    /** Stores a full v2ray config as a CUSTOM server, first in both lists. */
    fun parseV2RayJsonFile(json: String) {
        val config = JsonParser.fromJson(V2rayConfig::class.java, json)
        val outbound = config.getProxyOutbound()
        val item = ProfileItem.create(EConfigType.CUSTOM).apply {
            // A config without remarks is named by the current epoch millis.
            remarks = config.remarks ?: System.currentTimeMillis().toString()
            server = outbound?.getServerAddress()
            serverPort = outbound?.getServerPort().toString()
            subscriptionId = this@SplashViewModel.subscriptionId
        }
        // encodeServerConfig makes the key and adds it to the stored list; the raw JSON is then
        // saved under that same key.
        val key = ServerRepo.encodeServerConfig(item)
        ServerRepo.encodeServerRaw(key, json)
        // The in-memory lists put the newest server first, while ServerRepo appends it to the end
        // of the stored list.
        serverList.add(0, key)
        serversCache.add(0, ServersCache(key, item))
    }
}
