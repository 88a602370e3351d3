/*
 * Starts as soon as it is built; stop() ends the animation, which leaves the view at 360 degrees,
 * looking the same as 0.
 */
package m5

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/** Turns a view round and round until stop(). */
class RotationAnimator(view: View) {
    private val animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f).apply {
        repeatCount = ValueAnimator.INFINITE
        start()
    }

    fun stop() = animator.end()
}
