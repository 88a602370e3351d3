/* The VPN service as Android knows it. The v2ray tunnel core it runs is not part of this build (see README). */
package com.oblavel.bitbak2024.app.v2ray.service

import android.net.VpnService

/**
 * V2RayServiceManager.startV2Ray starts it with extra fromSplash; Utils.stopVService stops it.
 */
class V2RayVpnService : VpnService()
