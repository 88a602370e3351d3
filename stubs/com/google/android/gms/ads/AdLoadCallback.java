/* Stand-in for the AdMob SDK (an ad service, not rebuilt here): see StandIn and README. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
