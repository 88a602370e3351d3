/*
 * Copies each top-level asset into a directory one stream pair at a time and overwrites any file
 * of the same name.
 */
package com.oblavel.bitbak2024.app.v2ray.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException

object V2rayConfigManager {
    /** Copies the APK's asset files into dir; folders and unreadable entries are skipped. */
    fun copyAssets(context: Context, dir: String) {
        val assets = context.assets
        // list("") names only the top level; a null result copies nothing.
        assets.list("")?.forEach { name ->
            try {
                assets.open(name).use { input -> File(dir, name).outputStream().use { input.copyTo(it) } }
            } catch (e: IOException) {
                Log.w("V2rayConfigManager", "copyAssets: $name", e)
            }
        }
    }
}
