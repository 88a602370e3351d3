/*
 * Catching the IllegalStateException turns a call made before MMKV.initialize into null instead of
 * a crash.
 */
package k4

import com.tencent.mmkv.MMKV

object AppPrefs {
    /** The default MMKV store; null while it is unavailable (not initialized). */
    fun getMmkv(): MMKV? = try {
        MMKV.defaultMMKV()
    } catch (e: IllegalStateException) {
        null
    }
}
