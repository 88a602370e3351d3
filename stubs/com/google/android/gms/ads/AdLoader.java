/* Stand-in for the AdMob SDK (an ad service, not rebuilt here): see StandIn and README. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Collections;

/** The native-ad loader. The stand-in's ad is a plain one named after its ad unit. */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener listener;

    AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandIn.post(() -> {
            // With fill off, no callback runs at all, because this stub keeps no AdListener; the
            // SDK's loader reports failed loads through the AdListener on its builder.
            if (StandIn.fill) {
                listener.onNativeAdLoaded(new NativeAd("Ad: " + adUnitId, "A stand-in native ad.", "Open",
                        Collections.singletonList(new NativeAd.Image(new ColorDrawable(0xFF1E88E5)))));
            }
        }, 0);
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() { return new AdLoader(adUnitId, listener); }
    }
}
