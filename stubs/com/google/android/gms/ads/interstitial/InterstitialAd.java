/* Stand-in for the AdMob SDK (an ad service, not rebuilt here): see StandIn and README. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.StandIn;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The unit and request are ignored, unlike the SDK's load.
        StandIn.answer(callback, new InterstitialAd());
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
