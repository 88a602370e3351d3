/*
 * Runs once per process. The preference, server and MMKV stores and AdManager are set up before
 * MobileAds starts, so the init callback can already read APP_OPEN_AD_UNIT from AppPreferences.
 * Other screens learn about progress only through local broadcasts that carry an "action" extra:
 * "admob-init" when the SDK is ready and "open-app-loaded" when an app-open ad arrives. The loaded
 * app-open ad stays in AppOpenAdManager, together with its load time, until something shows it.
 */
package com.oblavel.bitbak2024.app

import android.app.Application
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.oblavel.bitbak2024.data.local.sharepref.AppPreferences
import com.tencent.mmkv.MMKV
import l4.AdManager
import repository.ServerRepo
import java.util.Date

/**
 * Gives the stores their context and starts MobileAds. When MobileAds is ready it sends the
 * "perform_action" / "admob-init" local broadcast (SplashReceiver) and loads the app-open ad.
 */
class App : Application() {

    companion object {
        var languageCode = "en"
    }

    val logTag = "App"
    var appOpenAdManager: AppOpenAdManager? = null

    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        ServerRepo.init(this)
        MMKV.initialize(this)
        AdManager.init(this)
        // Created before MobileAds.initialize, so the init callback always finds it set.
        appOpenAdManager = AppOpenAdManager(this)
        MobileAds.initialize(this) {
            sendAction("admob-init")
            appOpenAdManager?.loadAd()
        }
    }

    fun sendAction(action: String) {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("perform_action").putExtra("action", action))
    }

    /** Holds the app-open ad for APP_OPEN_AD_UNIT; SplashReceiver shows it. */
    class AppOpenAdManager(val app: App) {
        var appOpenAd: AppOpenAd? = null
        var isShowingAd = false
        var loadTime = 0L

        fun loadAd() {
            // With no ad unit stored there is no load, so "open-app-loaded" is never sent.
            val adUnit = AppPreferences.Key.APP_OPEN_AD_UNIT.getString() ?: return
            AppOpenAd.load(app, adUnit, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // Stamped in epoch millis when the ad arrives; 0 means no ad has loaded yet.
                    loadTime = Date().time
                    app.sendAction("open-app-loaded")
                }
            })
        }
    }
}
