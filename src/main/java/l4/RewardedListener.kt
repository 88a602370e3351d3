/*
 * AdLoader and RewardedInterstitialManager call onLoad when an ad arrives, before any reward,
 * dismissal or show failure.
 */
package l4

import com.google.android.gms.ads.rewarded.RewardItem

interface RewardedListener {
    fun onUserEarnedReward(reward: RewardItem)

    fun onAdDismissed()

    /** The ad failed to load or show; error is the SDK's error, or null when ads are off. */
    fun onFail(error: Any?)

    fun onLoad()
}
