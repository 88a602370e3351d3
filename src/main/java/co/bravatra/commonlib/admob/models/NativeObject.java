/*
 * Wraps one possibly null NativeAd so native-ad callbacks pass a single type; NativeLoader creates
 * one for each ad it loads.
 */
package co.bravatra.commonlib.admob.models;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;

/** A loaded native ad as the loaders hand it on. */
public class NativeObject {
    @Nullable
    private final NativeAd nativeAd;

    public NativeObject(@Nullable NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Nullable
    public NativeAd getNativeAd() { return nativeAd; }
}
