/*
 * Starts V2RayVpnService with an explicit intent whose boolean extra "fromSplash" records whether
 * the splash asked.
 */
package com.oblavel.bitbak2024.app.v2ray.service

import android.content.Context
import android.content.Intent

object V2RayServiceManager {
    fun startV2Ray(context: Context, fromSplash: Boolean) {
        context.startService(Intent(context, V2RayVpnService::class.java).putExtra("fromSplash", fromSplash))
    }
}
