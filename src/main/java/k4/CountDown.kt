/*
 * Because onFinish runs the same tick, the Runnable must tell the final call apart by its own
 * state.
 */
package k4

import android.os.CountDownTimer

/** Counts down millis in 1 s ticks, running tick on every tick and at the end. */
class CountDown(millis: Long, private val tick: Runnable) : CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) = tick.run()

    override fun onFinish() = tick.run()
}
