/*
 * Inflates the connected-screen layout with no parent and finds its seven views by id once, so the
 * screen reads them as fields instead of searching each time. A missing id makes requireViewById
 * throw, and a root that is not a LinearLayout fails the cast; both surface at inflate time,
 * before any view is used. The private constructor leaves inflate as the only way to build one.
 */
package com.v2ray.ang.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.oblavel.bitbak2024.R

/** View binding for res/layout/activity_connected.xml, written as the generated one would be. */
class ActivityConnectedBinding private constructor(
    val root: LinearLayout,
    val nativePlaceLayout: LinearLayout,
    val btnSeeAd: Button,
    val txtTitle: TextView,
    val txtDescription: TextView,
    val image: ImageView,
    val txtLabel: TextView,
    val checkProgressBar: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityConnectedBinding {
            val root = inflater.inflate(R.layout.activity_connected, null, false) as LinearLayout
            return ActivityConnectedBinding(
                root, ViewCompat.requireViewById(root, R.id.nativePlaceLayout), ViewCompat.requireViewById(root, R.id.btnSeeAd),
                ViewCompat.requireViewById(root, R.id.txtTitle), ViewCompat.requireViewById(root, R.id.txtDescription), ViewCompat.requireViewById(root, R.id.image),
                ViewCompat.requireViewById(root, R.id.txtLabel), ViewCompat.requireViewById(root, R.id.checkProgressBar)
            )
        }
    }
}
