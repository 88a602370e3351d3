/*
 * Listens for local "perform_action" broadcasts for one SplashActivity and acts on the "action"
 * extra. On "admob-init" it either opens MainActivity at once or requests consent information a
 * single time and then checks domain lists. The checks try several mirrors for flagged users, or
 * fetch one list with a 15 s timeout for everyone else. Both checks end in
 * SplashActivity.startServerLoading. On "open-app-loaded" it shows a cached app-open ad when
 * preferences allow and the ad is under 4 hours old, then opens MainActivity. It writes the
 * activity's gdprRequested, consentInformation and consentStatus fields and posts to its
 * mainHandler; other actions are ignored.
 */
package com.oblavel.bitbak2024.app.ui.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.support.v4.media.session.DeviceTimeZone
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.oblavel.bitbak2024.R
import com.oblavel.bitbak2024.app.App
import com.oblavel.bitbak2024.app.ui.home.MainActivity
import com.oblavel.bitbak2024.data.local.sharepref.AppPreferences
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import network.VpnDnsResolver
import java.io.IOException
import java.util.Date
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Keeps a strong reference to the activity. Registered through LocalBroadcastManager, so onReceive
 * runs on the main thread.
 */
class SplashReceiver(private val activity: SplashActivity): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when {
            intent.getStringExtra("action") == "admob-init" -> {
                // Returns when keepOpen is false and smart mode is active, which is the state
                // loadSmartServer leaves after it schedules proceed.
                if (!activity.keepOpen && AppPreferences.Key.SMART_ACTIVE.getBoolean()) {
                    return
                }
                    // With CONNECTION_STATUS false, consent and domain loading are skipped.
                    // Starting MainActivity after finish still works.
                    if (!AppPreferences.Key.CONNECTION_STATUS.getBoolean()) {
                        activity.finish()
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                    } else {
                        // Repeated "admob-init" broadcasts stop here. This includes broadcasts
                        // sent after an earlier attempt returned because there was no network.
                        if (activity.gdprRequested)
                            return
                        activity.gdprRequested = true
                        try {
                            val params = ConsentRequestParameters.Builder()
                                .setTagForUnderAgeOfConsent(false)
                                .build()

                            activity.consentInformation = UserMessagingPlatform.getConsentInformation(activity)
                            // The request is asynchronous and both callbacks are empty, so its
                            // outcome does not change consentStatus. Only an exception thrown
                            // synchronously sets it to -1.
                            activity.consentInformation.requestConsentInfoUpdate(
                                activity, params, {
                                //  This means that it’s successfully finished fetching the consent FormStatus
                            }, {
                                // Something went wrong
                            })
                        } catch (e: Exception) {
                            activity.consentStatus = -1
                            AppLog.logError(activity.logTag, "checkGDPR", e, "")
                        }

                        if (AppPreferences.Key.IS_IRANIAN_USER.getBoolean()) {
                            val urls = listOf(
                                "https://bitbucket.org/sample-owner/sample-repo/raw/main/domainx.txt",
                                "https://raw.githubusercontent.com/sample-owner/sample-repo/main/domainx.txt",
                                "https://gitlab.com/sample-team/sample-repo/-/raw/main/domainx.txt",
                                "https://gitgud.io/sample-owner/sample-repo/-/raw/master/domainx.txt", // GitGud Raw
                                "https://codeberg.org/sample-owner/sample-repo/raw/branch/main/domainx.txt" // Codeberg Raw
                            ).filter { it.isNotBlank() }

                            val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val network = connectivityManager.activeNetwork
                            val hasNetwork = if (network != null) {
                                try {
                                    val capabilities = connectivityManager.getNetworkCapabilities(network)!!
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                } catch (ignored: Exception) { false }
                            } else false

                            // With no network this branch returns without calling
                            // startServerLoading, and no timeout is posted, so the splash stays
                            // open.
                            if (!hasNetwork) {
                                Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
                                return
                            }

                            // All requests resolve host names through VpnDnsResolver.
                            val client = OkHttpClient.Builder().dns(VpnDnsResolver()).build()
                            activity.lifecycleScope.launch {
                                // Try each mirror until one answers
                                for (url in urls) {
                                    val loaded = withContext(Dispatchers.IO) {
                                        try {
                                            client.newCall(Request.Builder().url(url).build()).execute()
                                                .use { it.isSuccessful }
                                        } catch (e: IOException) {
                                            false
                                        }
                                    }
                                    if (loaded) {
                                        Log.d("TIMEZONE", "Successfully loaded domains")
                                        break
                                    }
                                }
                                // Whether a mirror answered or all failed, the splash moves on.
                                SplashActivity.startServerLoading(activity)
                            }
                        } else {
                            try {

                                // The list URL depends on whether the device's time zone is "Asia/Tehran".
                                val domainListUrl =
                                    if (DeviceTimeZone.id() == "Asia/Tehran")
                                        "https://raw.githubusercontent.com/sample-owner/sample-repo/main/domainx.txt"
                                    else
                                        "https://raw.githubusercontent.com/sample-owner/sample-repo/main/domain.txt"

                                // Posting on the activity's mainHandler lets onDestroy cancel this
                                // timeout.
                                val handler = activity.mainHandler
                                var isLoaded = false
                                val request = Request.Builder().url(domainListUrl).build()

                                // If no usable list arrives within 15 s, the activity finishes and
                                // MainActivity opens; onDestroy removes this timeout from the
                                // activity's handler. isLoaded is only touched on the main thread:
                                // by this runnable and by the lifecycleScope coroutine, which
                                // defaults to Main.
                                val timeoutRunnable = Runnable {
                                    if (!isLoaded) {
                                        activity.finish()
                                        activity.startActivity(Intent(activity, MainActivity::class.java))
                                    }
                                }
                                handler.postDelayed(
                                    timeoutRunnable,
                                    15000L
                                )

                                val client = OkHttpClient.Builder()
                                    .dns(VpnDnsResolver()).build()

                                val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                val network = connectivityManager.activeNetwork
                                val hasNetwork = if (network != null) {
                                    try {
                                        val capabilities = connectivityManager.getNetworkCapabilities(network)!!
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    } catch (ignored: Exception) { false }
                                } else false

                                // Without a network only a toast is shown. The timeout posted
                                // above is still pending, so MainActivity opens after 15 s.
                                if (hasNetwork) {
                                    activity.lifecycleScope.launch {
                                        try {
                                            val lines = withContext(Dispatchers.IO) {
                                                client.newCall(request).execute().use { response ->
                                                    if (!response.isSuccessful) throw IOException("Unexpected code ${response.code}")
                                                    response.body!!.charStream()
                                                        .buffered()
                                                        .use { reader ->
                                                            val responseBody = reader.readText()
                                                            val urlPattern = Pattern.compile("https?://[\\w.-]+")
                                                            responseBody.split("\n")
                                                                .map { it.trim() }
                                                                .filter { it.isNotEmpty() && urlPattern.matcher(it).find() }
                                                        }
                                                }
                                            }
                                            if (lines.isNotEmpty()) {
                                                isLoaded = true
                                                // Removing the timeout before startServerLoading
                                                // keeps MainActivity from also being opened 15 s
                                                // later.
                                                handler.removeCallbacks(timeoutRunnable)
                                                SplashActivity.startServerLoading(activity)
                                            }
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                } else {
                                    Toast.makeText(
                                        activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Exception) {
                                Toast.makeText(
                                    activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
            }

            intent.getStringExtra("action") == "open-app-loaded" -> {
                // If the application is not App, the ad is skipped and MainActivity opens at once.
                val application = activity.application as? App
                if (application == null) {
                    activity.finish()
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                } else {
                    val callback = {
                        activity.finish()
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                    }
                    // If any of these preference checks fails, the manager is null or an ad is
                    // already showing, this broadcast does nothing more.
                    if (AppPreferences.Key.SHOW_ADMOB_ADS.getBoolean()
                        && !AppPreferences.Key.IS_FIRST_TIME_LAUNCH.getBoolean()
                        && AppPreferences.Key.APP_OPEN_AD_UNIT.getString() != null
                        && AppPreferences.Key.APP_OPEN_ACTIVE.getBoolean()
                    ) {
                        val appOpenAdManager = application.appOpenAdManager
                        if(appOpenAdManager != null){
                            // Runs only when no ad is already on screen.
                            if (!appOpenAdManager.isShowingAd) {
                                val dateDifference: Long = Date().time - appOpenAdManager.loadTime
                                val numMilliSecondsPerHour: Long = 3600000
                                // Integer division truncates. An ad loaded 3 h 59 min ago gives 3
                                // and is shown; one loaded 5 h ago gives 18,000,000 / 3,600,000 =
                                // 5 and MainActivity opens instead.
                                val numHours = (dateDifference / numMilliSecondsPerHour).toInt()

                                if (appOpenAdManager.appOpenAd != null && numHours < 4) {
                                    Log.d(appOpenAdManager.app.logTag, "Will show ad.")

                                    val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
                                        // Both dismissal and failure to show clear the ad and
                                        // isShowingAd, and continue to MainActivity through
                                        // callback.
                                        override fun onAdDismissedFullScreenContent() {
                                            appOpenAdManager.appOpenAd = null
                                            appOpenAdManager.isShowingAd = false
                                            callback()
                                        }

                                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                            appOpenAdManager.appOpenAd = null
                                            appOpenAdManager.isShowingAd = false
                                            callback()
                                        }

                                        override fun onAdShowedFullScreenContent() {

                                        }
                                    }
                                    // The callback is attached and isShowingAd is set before show,
                                    // so a second broadcast during display is stopped by the
                                    // isShowingAd check.
                                    appOpenAdManager.appOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)
                                    appOpenAdManager.isShowingAd = true
                                    appOpenAdManager.appOpenAd!!.show(activity)

                                } else {
                                    activity.finish()
                                    activity.startActivity(Intent(activity, MainActivity::class.java))
                                }

                            }
                        }
                    }
                }
            }
        }
    }
}
