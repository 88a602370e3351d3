/* Stand-in for the AdMob SDK (an ad service, not rebuilt here): see StandIn and README. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Not part of the SDK: how this stand-in answers. Every initialize and load answers by a post to
 * the main looper, with an ad, or with a no-fill LoadAdError while a test has set {@link #fill} to
 * false. A shown ad is dismissed {@link #WATCH_MILLIS} later, the time a person watches it.
 */
public final class StandIn {
    public static boolean fill = true;
    public static final long WATCH_MILLIS = 3000;

    private StandIn() {}

    static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    public static <T> void answer(AdLoadCallback<T> callback, T ad) {
        post(() -> {
            if (fill) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
        }, 0);
    }
}
