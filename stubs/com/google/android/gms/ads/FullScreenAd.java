/* Stand-in for the AdMob SDK (an ad service, not rebuilt here): see StandIn and README. */
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Not part of the SDK: the show logic its four full-screen formats share here. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** An ad shows once; showing it again fails, as the SDK's does. */
    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // The activity is ignored and dismissal comes on a timer; the SDK shows the ad until the
        // user closes it.
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
        StandIn.post(callback::onAdDismissedFullScreenContent, StandIn.WATCH_MILLIS);
    }
}
