/*
 * Every load here uses AdManager's context and a plain request(), and each loaded ad is shown at
 * once on currentActivity, the last activity created or resumed. Nothing is cached: each show call
 * loads anew. If no activity is current when the ad arrives, the ad is dropped and the listener
 * hears a failure. init must run first, because context is lateinit.
 */
package l4

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

/**
 * Loads full-screen ads for a placement (the placement names the ad unit) and shows them on the
 * current activity, which it keeps from the app's activity lifecycle callbacks. App.onCreate calls
 * init.
 */
object AdManager : Application.ActivityLifecycleCallbacks {
    /**
     * Only init writes it, with the Application, and the SDK loads use this rather than any
     * screen.
     */
    lateinit var context: Context
        private set
    var currentActivity: Activity? = null
        private set
    private val interstitialManager = InterstitialManager()
    private val rewardedInterstitialManager = RewardedInterstitialManager()

    fun init(app: Application) {
        context = app
        // Starts empty; the lifecycle callbacks fill it in as screens are created or resumed.
        currentActivity = null
        // Only activities created or resumed after this call are tracked; App calls init in
        // onCreate, before any activity exists.
        app.registerActivityLifecycleCallbacks(this)
    }

    fun getInterstitialManager() = interstitialManager

    fun getRewardedInterstitialManager() = rewardedInterstitialManager

    fun request(): AdRequest = AdRequest.Builder().build()

    /** Reports a rewarded format's dismissal and failure to show to its listener. */
    fun rewardedCallback(listener: RewardedListener) = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() = listener.onAdDismissed()

        override fun onAdFailedToShowFullScreenContent(adError: AdError) = listener.onFail(adError)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    /**
     * Resume also sets it, so going back to an older screen makes that screen current again.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the current activity itself is destroyed; destroying another screen
        // leaves it alone, and a paused or stopped activity stays current.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

/**
 * Loads an interstitial on each call and shows it at once. Every outcome ends in onEnd, and onEnd
 * is true only when the user closes an ad that was shown.
 */
class InterstitialManager {
    fun showInterstitial(placement: String, listener: InterstitialListener) {
        InterstitialAd.load(AdManager.context, placement, AdManager.request(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                listener.onLoad()
                val activity = AdManager.currentActivity ?: return listener.onEnd(false)
                ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() = listener.onEnd(true)

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) = listener.onEnd(false)
                })
                ad.show(activity)
            }

            override fun onAdFailedToLoad(error: LoadAdError) = listener.onEnd(false)
        })
    }
}

/**
 * Works like AdLoader.showRewarded for rewarded interstitials but has no ads-off check: the
 * listener order is the same, with onFail(null) when no activity is current.
 */
class RewardedInterstitialManager {
    fun showRewardedInterstitial(placement: String, options: ServerSideVerificationOptions, listener: RewardedListener) {
        RewardedInterstitialAd.load(AdManager.context, placement, AdManager.request(),
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    listener.onLoad()
                    val activity = AdManager.currentActivity ?: return listener.onFail(null)
                    ad.setServerSideVerificationOptions(options)
                    ad.setFullScreenContentCallback(AdManager.rewardedCallback(listener))
                    ad.show(activity) { listener.onUserEarnedReward(it) }
                }

                override fun onAdFailedToLoad(error: LoadAdError) = listener.onFail(error)
            })
    }
}
