/*
 * AdLoader here is the SDK's imported class, not l4.AdLoader. One shared instance builds a new one
 * per call, and each native ad reaches callback wrapped in a NativeObject; a failed load never
 * calls callback.
 */
package l4

import co.bravatra.commonlib.admob.models.NativeObject
import com.google.android.gms.ads.AdLoader

class NativeLoader private constructor() {

    /** Loads a native ad for the placement and hands it on as a NativeObject. */
    fun loadNative(placement: String, callback: (Any?) -> Unit) {
        AdLoader.Builder(AdManager.context, placement)
            .forNativeAd { callback(NativeObject(it)) }
            .build()
            .loadAd(AdManager.request())
    }

    companion object {
        private val instance = NativeLoader()

        fun getInstance() = instance
    }
}
