/*
 * Inflates the permission dialog layout with no parent and finds its container and both buttons by
 * id once, so the dialog code reads them as fields. A missing id makes requireViewById throw, and
 * a root other than a FrameLayout fails the cast. The private constructor leaves inflate as the
 * only way in.
 */
package com.oblavel.bitbak2024.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.oblavel.bitbak2024.R

/** View binding for res/layout/permission_dialog.xml, written as the generated one would be. */
class PermissionDialogBinding private constructor(
    val root: FrameLayout,
    val container: LinearLayout,
    val positiveButton: Button,
    val negativeButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): PermissionDialogBinding {
            val root = inflater.inflate(R.layout.permission_dialog, null, false) as FrameLayout
            return PermissionDialogBinding(
                root, ViewCompat.requireViewById(root, R.id.container), ViewCompat.requireViewById(root, R.id.positiveButton),
                ViewCompat.requireViewById(root, R.id.negativeButton)
            )
        }
    }
}
