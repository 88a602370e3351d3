package co.pelnovia.ui

import android.os.Looper
import android.view.View
import com.google.android.gms.ads.StandIn
import com.oblavel.bitbak2024.app.v2ray.service.V2RayVpnService
import com.oblavel.bitbak2024.data.local.sharepref.AppPreferences
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConnectedActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun fillOn() {
        // Without this reset, a test that turns fill off would leave every later test with no-fill
        // answers.
        StandIn.fill = true
    }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Takes the next stop-service record off the shadow's queue, so a second call in the same test
     * sees the following stop, or none.
     */
    private fun vpnStopped() = shadowOf(app).nextStoppedService?.component?.className == V2RayVpnService::class.java.name

    private fun start() = Robolectric.buildActivity(ConnectedActivity::class.java).setup().get()

    @Test
    fun adChainRunsAndFinishesWithAdsOn() {
        AppPreferences.Key.SHOW_ADMOB_ADS.setBoolean(true)
        val activity = start()
        val binding = activity.binding
        assertEquals(View.VISIBLE, binding.nativePlaceLayout.visibility)
        assertEquals("Ad: connected_activity", binding.txtTitle.text)
        assertEquals("A stand-in native ad.", binding.txtDescription.text)
        assertEquals("Open", binding.btnSeeAd.text)
        assertNotNull(binding.image.drawable)
        // No connectedActivityDuration is stored here and the bar's max is 20; the countdown test
        // stores 3 and sees a max of 3.
        assertEquals(20, binding.checkProgressBar.max)
        assertEquals(listOf("reward", "interstitial_reward", "interstitial"), activity.successJobs)
        assertFalse(activity.isFinishing)

        idleFor(StandIn.WATCH_MILLIS)
        assertEquals(activity.progressStep, binding.checkProgressBar.progress)
        assertTrue(activity.progressStep > 1)
        assertTrue(activity.jobs.isEmpty())
        assertTrue(activity.isFinishing)
        assertFalse(vpnStopped())
    }

    @Test
    fun noFillWithStopOnFailStopsTheVpn() {
        AppPreferences.Key.SHOW_ADMOB_ADS.setBoolean(true)
        StandIn.fill = false
        // Stop-on-fail comes from MMKV, so it is written before the activity is built.
        MMKV.defaultMMKV().encode("connectedActivityStopOnFail", true)
        val activity = start()
        assertEquals(View.GONE, activity.binding.nativePlaceLayout.visibility)
        assertTrue(activity.jobs.isEmpty())
        assertTrue(activity.isFinishing)
        assertTrue(vpnStopped())
    }

    @Test
    fun countdownEndFinishesWhileJobsArePending() {
        // With 3 stored, the countdown ends on looper time: at 1000 ms the activity is still
        // running, and at 1000 + 2000 = 3000 ms it has finished.
        MMKV.defaultMMKV().encode("connectedActivityDuration", 3)
        val activity = start()
        assertEquals(3, activity.binding.checkProgressBar.max)
        idleFor(1000)
        assertFalse(activity.isFinishing)
        idleFor(2000)
        assertFalse(activity.jobs.isEmpty())
        assertTrue(activity.isFinishing)
        // Ending on the countdown stops no service, unlike the no-fill case with stop-on-fail.
        assertNull(shadowOf(app).nextStoppedService)
    }

    @Test
    fun leavingBeforeAnyAdLoadedStopsTheVpnAndFinishes() {
        AppPreferences.Key.SHOW_ADMOB_ADS.setBoolean(true)
        // Driven step by step instead of setup(), so the activity is paused straight after resume
        // and leaves the screen.
        val controller = Robolectric.buildActivity(ConnectedActivity::class.java).create().start().resume()
        controller.pause()
        assertTrue(controller.get().isFinishing)
        assertTrue(vpnStopped())
    }
}
