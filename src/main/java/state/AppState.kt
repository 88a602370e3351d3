/*
 * Three process-wide flags that anyone can read but only the setters can change; all start false
 * and none is saved across runs.
 */
package state

/** The app's shared run state. */
object AppState {
    var isVPNNotRunning = false
        private set
    var isLoading = false
        private set
    var isSplashActive = false
        private set

    fun setIsVPNNotRunning(value: Boolean) { isVPNNotRunning = value }

    fun setIsLoading(value: Boolean) { isLoading = value }

    fun setIsSplashActive(value: Boolean) { isSplashActive = value }
}
