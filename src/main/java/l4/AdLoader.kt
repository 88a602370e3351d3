/*
 * One shared instance loads a rewarded ad on each request and shows it at once, using AdManager's
 * context, request and current activity. When the ad arrives the listener hears onLoad first, then
 * either onUserEarnedReward and onAdDismissed, or onFail.
 */
package l4

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.oblavel.bitbak2024.data.local.sharepref.AppPreferences

class AdLoader private constructor() {

    /** Ads are off while SHOW_ADMOB_ADS is false. */
    fun isAdsDisabled() = !AppPreferences.Key.SHOW_ADMOB_ADS.getBoolean()

    /** Loads and shows a rewarded ad on the current activity; reports onFail when ads are off. */
    fun showRewarded(placement: String, options: ServerSideVerificationOptions, listener: RewardedListener) {
        // The ads-off check comes before any network load; onFail(null) lets the caller tell this
        // case apart from an SDK error.
        if (isAdsDisabled()) return listener.onFail(null)
        RewardedAd.load(AdManager.context, placement, AdManager.request(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                listener.onLoad()
                // onLoad has already fired by this point, so when no activity is current a caller
                // sees onLoad followed by onFail(null).
                val activity = AdManager.currentActivity ?: return listener.onFail(null)
                ad.setServerSideVerificationOptions(options)
                ad.setFullScreenContentCallback(AdManager.rewardedCallback(listener))
                ad.show(activity) { listener.onUserEarnedReward(it) }
            }

            override fun onAdFailedToLoad(error: LoadAdError) = listener.onFail(error)
        })
    }

    companion object {
        private val instance = AdLoader()

        fun getInstance() = instance
    }
}
