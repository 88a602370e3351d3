/*
 * The launcher is found through the package manager's launch intent rather than a fixed class, so
 * the run follows whatever the manifest declares. The splash's text views are looked up by
 * resource name, because their ids live in the app's R.
 */
package com.oblavel.bitbak2024

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (README), not a test: Robolectric starts the manifest's App, then the launcher
 * activity, lets the main looper run, and prints what the splash shows and which activity it opens.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // This is null when the manifest declares no launcher activity, and the !! then fails the
        // run.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        fun text(name: String) = splash.findViewById<TextView>(splash.resources.getIdentifier(name, "id", app.packageName))!!.text
        println("application: ${app.javaClass.name}")
        println("launcher: ${launcher.name}")
        println("versionText: ${text("versionText")}")
        println("loadingText: ${text("loadingText")}")
        // The texts above are read before the looper runs; finishing and the next activity are
        // read afterwards, once the posted work has run.
        shadowOf(Looper.getMainLooper()).idle()
        println("finishing: ${splash.isFinishing}")
        println("opens next: ${shadowOf(app).nextStartedActivity?.component?.className}")
    }
}
