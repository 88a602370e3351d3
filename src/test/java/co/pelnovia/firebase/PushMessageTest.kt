/*
 * Drives the push path end to end under Robolectric. A data map goes to MyFireBaseMessagingService
 * as a RemoteMessage, the activity it starts is caught from the shadow application, and that
 * PushDialogActivity is built and its views checked. Together the tests pin the mapping from push
 * keys to what the user sees, including when no dialog appears at all.
 */
package co.pelnovia.firebase

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import co.bravatra.commonlib.firebase.push.PushDialogActivity
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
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
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Delivers the message to the service as FCM would; returns the dialog it opened, if any. */
    private fun receive(data: Map<String, String>): PushDialogActivity? {
        Robolectric.buildService(MyFireBaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(data))
        // No started activity means the service dropped the message, which the tests read as null.
        val intent = shadowOf(app).nextStartedActivity ?: return null
        // setup() runs create, start and resume, so the dialog's views are filled in before the
        // asserts.
        return Robolectric.buildActivity(PushDialogActivity::class.java, intent).setup().get()
    }

    @Test
    fun pushMessageOpensDialogWithItsTexts() {
        val dialog = receive(
            mapOf("title" to "Hello", "body" to "News", "primaryText" to "Open", "secondaryText" to "Later",
                "action" to "https://example.org/news")
        )!!
        assertEquals("Hello", dialog.titleView.text)
        assertEquals("News", dialog.bodyView.text)
        assertEquals("Open", dialog.primaryButton.text)
        assertEquals("Later", dialog.secondaryButton.text)
        // A non-empty secondaryText has to make the second button visible.
        assertEquals(View.VISIBLE, dialog.secondaryButton.visibility)
    }

    @Test
    fun recentOpenWithinLeftDaysSkipsThePush() {
        val day = TimeUnit.DAYS.toMillis(1)
        // Opened one day ago with left 3, the push is skipped; opened four days ago, the dialog
        // appears.
        MMKV.defaultMMKV().encode("appOpenedTime", System.currentTimeMillis() - day)
        assertNull(receive(mapOf("title" to "Hello", "left" to "3")))
        MMKV.defaultMMKV().encode("appOpenedTime", System.currentTimeMillis() - 4 * day)
        assertNotNull(receive(mapOf("title" to "Hello", "left" to "3")))
        // left 0 opens the dialog too, here with the four-day-old open time still stored.
        assertNotNull(receive(mapOf("title" to "Hello", "left" to "0")))
    }

    @Test
    fun emptyFieldsStayHidden() {
        // Only title is sent, so every other field is empty and its view must be GONE.
        val dialog = receive(mapOf("title" to "Hello"))!!
        assertEquals(View.VISIBLE, dialog.titleView.visibility)
        assertEquals(View.GONE, dialog.bodyView.visibility)
        assertEquals(View.GONE, dialog.imageView.visibility)
        assertEquals(View.GONE, dialog.secondaryButton.visibility)
    }

    @Test
    fun primaryButtonOpensTheActionAndStaysWhenNothingHandlesIt() {
        val dialog = receive(mapOf("title" to "Hello", "primaryText" to "Open", "action" to "https://example.org/news"))!!
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, so the first click checks that the dialog stays open through that.
        shadowOf(app).checkActivities(true)
        dialog.primaryButton.performClick()
        assertFalse(dialog.isFinishing)

        // A fake browser with an https VIEW filter lets the same click resolve; the dialog then
        // starts ACTION_VIEW on the action URL and finishes.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        dialog.primaryButton.performClick()
        // Read from the dialog's own shadow, because the dialog started this activity.
        val opened = shadowOf(dialog).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/news", opened.dataString)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun secondaryButtonClosesTheDialog() {
        val dialog = receive(mapOf("title" to "Hello", "secondaryText" to "Later"))!!
        dialog.secondaryButton.performClick()
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun imageIsDownloadedAndShown() {
        // A 4×4 PNG made in memory, so the test needs no file and no outside network.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 lets the system choose a free loopback port, which the URL below reads back.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/image.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val dialog = receive(mapOf("imageUrl" to "http://${server.address.hostString}:${server.address.port}/image.png"))!!
            var tries = 0
            // Robolectric's main looper runs posted work only when idled, so each pass sleeps 25
            // ms and then idles it; after 200 passes, about five seconds, the loop gives up.
            while (dialog.imageView.visibility != View.VISIBLE && tries++ < 200) {
                Thread.sleep(25)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(View.VISIBLE, dialog.imageView.visibility)
            assertNotNull(dialog.imageView.drawable)
        } finally {
            // stop(0) shuts the server at once, even when an assertion has failed.
            server.stop(0)
        }
    }
}
