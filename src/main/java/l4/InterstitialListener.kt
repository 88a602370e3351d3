/*
 * onLoad comes only when an ad arrives; onEnd follows in every case.
 */
package l4

interface InterstitialListener {
    /** The ad has gone: closed by the user (true), or it failed to load or show (false). */
    fun onEnd(closed: Boolean)

    fun onLoad()
}
