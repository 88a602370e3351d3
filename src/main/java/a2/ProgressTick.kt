/*
 * Each run moves ConnectedActivity's progressStep on by one, shows that value on checkProgressBar,
 * and then lets calculateToFinish decide whether the count is complete.
 */
package a2

import co.pelnovia.ui.ConnectedActivity

/** ConnectedActivity's countdown tick: one more step on the progress bar, then the finish check. */
class ProgressTick(private val id: Int, private val activity: ConnectedActivity) : Runnable {
    override fun run() {
        activity.progressStep++
        activity.binding.checkProgressBar.progress = activity.progressStep
        activity.calculateToFinish()
    }
}
