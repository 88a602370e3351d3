/*
 * The saved form of one server. create() fills in only the type; callers set the other mutable
 * fields afterwards.
 */
package com.oblavel.bitbak2024.app.v2ray.dto

data class ProfileItem(
    val configType: EConfigType,
    var remarks: String = "",
    var server: String? = null,
    var serverPort: String? = null,
    var subscriptionId: String = "",
) {
    companion object {
        fun create(configType: EConfigType) = ProfileItem(configType)
    }
}
