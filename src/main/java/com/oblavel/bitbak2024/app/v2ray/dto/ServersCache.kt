/*
 * Pairs a ServerRepo key (guid) with its profile for listing in memory.
 */
package com.oblavel.bitbak2024.app.v2ray.dto

data class ServersCache(val guid: String, val profile: ProfileItem)
