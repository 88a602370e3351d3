/*
 * Gives subclasses two helpers that need an activity. The first builds rewarded-ad verification
 * options from ANDROID_ID, read through the activity's contentResolver. The second makes the Play
 * review request, whose flow must be launched on an activity.
 */
package com.v2ray.ang.ui

import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.android.play.core.review.ReviewManagerFactory

abstract class BaseActivity : AppCompatActivity() {

    /** Rewarded ads are verified for this device. */
    fun getServerSideVerificationOptions(): ServerSideVerificationOptions =
        ServerSideVerificationOptions.Builder()
            .setUserId(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
            .build()

    /** Asks Play for an in-app review flow and launches it when granted. */
    fun initGoogleReview() {
        val manager = ReviewManagerFactory.create(this)
        // The flow launches only after the request succeeds; a failed request is only logged at
        // info level.
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) manager.launchReviewFlow(this, task.result)
            else Log.i("BaseActivity", "initGoogleReview: no review flow", task.exception)
        }
    }
}
