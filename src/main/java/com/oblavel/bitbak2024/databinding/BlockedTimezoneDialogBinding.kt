/*
 * Inflates the blocked-time-zone dialog layout with no parent and finds its container and button
 * by id once. It fails at once if an id is missing or the root is not a FrameLayout. The private
 * constructor leaves inflate as the only way to build one.
 */
package com.oblavel.bitbak2024.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.oblavel.bitbak2024.R

/** View binding for res/layout/blocked_timezone_dialog.xml, written as the generated one would be. */
class BlockedTimezoneDialogBinding private constructor(
    val root: FrameLayout,
    val container: LinearLayout,
    val button: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): BlockedTimezoneDialogBinding {
            val root = inflater.inflate(R.layout.blocked_timezone_dialog, null, false) as FrameLayout
            return BlockedTimezoneDialogBinding(root, ViewCompat.requireViewById(root, R.id.container), ViewCompat.requireViewById(root, R.id.button))
        }
    }
}
