/*
 * Stops V2RayVpnService by explicit intent, as the counterpart of V2RayServiceManager.startV2Ray.
 */
package com.v2ray.ang.util

import android.content.Context
import android.content.Intent
import com.oblavel.bitbak2024.app.v2ray.service.V2RayVpnService

object Utils {
    fun stopVService(context: Context) {
        context.stopService(Intent(context, V2RayVpnService::class.java))
    }
}
