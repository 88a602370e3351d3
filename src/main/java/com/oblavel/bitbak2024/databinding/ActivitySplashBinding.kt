/*
 * Inflates the splash layout without a parent and looks up its three views once, so the activity
 * reaches them as fields. requireViewById throws when an id is missing from the layout, and the
 * cast fails unless the root is a LinearLayout, so both mismatches show up at inflate time.
 */
package com.oblavel.bitbak2024.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.oblavel.bitbak2024.R

/** View binding for res/layout/activity_splash.xml, written as the generated one would be. */
class ActivitySplashBinding private constructor(
    val root: LinearLayout,
    val loadingText: TextView,
    val versionText: TextView,
    val logoImage: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding {
            val root = inflater.inflate(R.layout.activity_splash, null, false) as LinearLayout
            return ActivitySplashBinding(
                root, ViewCompat.requireViewById(root, R.id.loadingText), ViewCompat.requireViewById(root, R.id.versionText),
                ViewCompat.requireViewById(root, R.id.logoImage)
            )
        }
    }
}
