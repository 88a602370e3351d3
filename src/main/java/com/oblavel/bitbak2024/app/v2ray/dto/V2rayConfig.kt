/*
 * Every field is nullable and defaults to null, so a config with parts missing still parses. Every
 * read walks ?. chains, and a missing part gives null rather than throwing.
 */
package com.oblavel.bitbak2024.app.v2ray.dto

/** A v2ray JSON config, as much of it as the app reads (Gson). */
data class V2rayConfig(val remarks: String? = null, val outbounds: List<OutboundBean>? = null) {

    /** The first outbound of a proxy protocol. */
    fun getProxyOutbound() = outbounds?.firstOrNull { it.protocol in PROXY_PROTOCOLS }

    data class OutboundBean(val protocol: String? = null, val settings: SettingsBean? = null) {
        /**
         * Only the first entry is read, and vnext is tried before servers: vnext [a:443] with
         * servers [b:80] gives address a and port 443.
         */
        fun getServerAddress() = settings?.vnext?.firstOrNull()?.address ?: settings?.servers?.firstOrNull()?.address

        fun getServerPort() = settings?.vnext?.firstOrNull()?.port ?: settings?.servers?.firstOrNull()?.port
    }

    data class SettingsBean(val vnext: List<ServerBean>? = null, val servers: List<ServerBean>? = null)

    data class ServerBean(val address: String? = null, val port: Int? = null)

    companion object {
        /**
         * An outbound whose protocol is anything else, or null, is passed over by
         * getProxyOutbound.
         */
        val PROXY_PROTOCOLS = setOf("vmess", "vless", "trojan", "shadowsocks", "socks", "http")
    }
}
