/*
 * Robolectric tests for SplashActivity and its companion helpers, run with all network traffic
 * kept on this machine. Before each test, every request is routed through LocalProxy, and the
 * connectivity shadow reports Wi-Fi. The App's broadcasts admob-init and open-app-loaded arrive
 * only while the main looper idles. Tests therefore mix launch, idle, idleFor and waitUntil to let
 * those broadcasts and the IO threads run. Each test first sets AppPreferences keys and the
 * default time zone. It then checks which hosts were fetched, which toast or text shows, and that
 * MainActivity starts exactly once.
 */
package com.oblavel.bitbak2024.app.ui.splash

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oblavel.bitbak2024.R
import com.oblavel.bitbak2024.app.App
import com.oblavel.bitbak2024.app.ui.home.MainActivity
import com.oblavel.bitbak2024.app.v2ray.service.V2RayVpnService
import com.oblavel.bitbak2024.data.local.sharepref.AppPreferences.Key
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import state.AppState
import util.IntentUtil
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.time.Duration
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val mainActivity = MainActivity::class.java.name
    /**
     * Captured when JUnit creates the instance for each test, before the test changes anything, so
     * restore can put these back.
     */
    private val defaultZone = TimeZone.getDefault()
    private val defaultProxySelector = ProxySelector.getDefault()
    private lateinit var proxy: LocalProxy

    /** Every HTTP request goes to a local proxy that records its host and refuses it. */
    @Before
    fun keepRequestsOnThisMachine() {
        serve(emptyMap())
        network(true)
    }

    private fun serve(pages: Map<String, String>) {
        proxy = LocalProxy(pages)
        // The default selector is JVM-wide, and clients that consult it, as OkHttp and
        // HttpURLConnection do by default, send every request to the local proxy.
        ProxySelector.setDefault(proxy.selector)
    }

    @After
    fun restore() {
        ProxySelector.setDefault(defaultProxySelector)
        proxy.close()
        TimeZone.setDefault(defaultZone)
    }

    private fun network(on: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // With on false the capabilities carry no transport at all, which is the offline state the
        // tests rely on.
        if (on) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    /** Lets the IO threads and the main looper run until done is true. */
    private fun waitUntil(done: () -> Boolean) {
        // 400 rounds with a 25 ms sleep give background work about 400 × 25 = 10 000 ms before
        // failing. Each round first idles the looper, so main-thread callbacks posted by that work
        // run.
        repeat(400) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** Started as Android starts it; the App's "admob-init" arrives while the looper idles. */
    private fun launch(intent: Intent? = null): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    /** Created, started and resumed, with the looper not yet run: no broadcast has arrived. */
    private fun created(): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java).create().start().resume().get()

    @Test
    fun launchShowsSplashAndRecordsTheAppState() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
        Key.IS_IRANIAN_USER_BY_SERVER.setBoolean(true)
        val running = ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app.packageName, V2RayVpnService::class.java.name)
        }
        // A V2RayVpnService record among the running services is what makes AppState report the
        // VPN as running.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))

        val splash = launch()
        assertEquals("Version 11.0", splash.requireViewById<TextView>(R.id.versionText).text.toString())
        assertEquals(app.getString(R.string.finding_the_best_connection), splash.requireViewById<TextView>(R.id.loadingText).text)
        assertEquals(R.drawable.no_internet, shadowOf(splash.requireViewById<ImageView>(R.id.logoImage).drawable).createdFromResId)
        assertFalse(AppState.isVPNNotRunning)
        // The Tehran zone plus the server flag make the user Iranian;
        // anySelectedTimeZoneMarksTheUser covers zones outside the default.
        assertTrue(Key.IS_IRANIAN_USER.getBoolean())

        // Collects the code extra of each broadcast on IntentUtil.ACTION, with -1 for a broadcast
        // that has no code.
        val codes = mutableListOf<Int>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                codes += intent.getIntExtra("code", -1)
            }
        }, IntentFilter(IntentUtil.ACTION))
        // A second launch with the limited extra must send exactly one broadcast, with code 4, and
        // leave AppState saying the VPN is not running.
        launch(Intent(app, SplashActivity::class.java).putExtra("limited", "true"))
        assertEquals(listOf(4), codes)
        assertTrue(AppState.isVPNNotRunning)
    }

    @Test
    fun admobInitWithConnectionOffOpensMainActivity() {
        // CONNECTION_STATUS is left unset here, unlike the tests below, so the admob-init
        // delivered during setup sends the splash straight on.
        val splash = launch()
        assertTrue(splash.isFinishing)
        assertEquals(mainActivity, nextStarted())
    }

    @Test
    fun admobInitWithoutNetworkAsksConsentOnceAndShowsToast() {
        Key.CONNECTION_STATUS.setBoolean(true)
        network(false)
        val splash = launch()
        // A second admob-init on top of the one delivered at launch; still only one toast may
        // appear.
        app.sendAction("admob-init")
        idle()
        assertTrue(splash.gdprRequested)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        // Without network no request may reach the proxy.
        assertTrue(proxy.hosts.isEmpty())
    }

    @Test
    fun admobInitFetchesDomainListAndFallsBackAfter15Seconds() {
        Key.CONNECTION_STATUS.setBoolean(true)
        // The Berlin zone with no server flag gives a non-Iranian user, who is sent to a single
        // host instead of the mirror list.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        val splash = launch()
        waitUntil { proxy.hosts.isNotEmpty() }
        // Gives the client 200 ms to finish after its first request, which the proxy refuses with
        // 502, before the looper runs its answer.
        Thread.sleep(200)
        idle()
        assertEquals(listOf("raw.githubusercontent.com"), proxy.hosts.distinct())
        assertNull(nextStarted())
        // With no list loaded, the splash falls back to MainActivity only after 15 000 ms of
        // looper time; nothing was started before that.
        idleFor(15000)
        assertTrue(splash.isFinishing)
        assertEquals(mainActivity, nextStarted())
    }

    @Test
    fun admobInitOpensMainActivityOnceTheDomainListLoads() {
        // The proxy made in @Before is closed here, because restore closes only the one that serve
        // makes next.
        proxy.close()
        // This proxy answers raw.githubusercontent.com over TLS with a one-line list, so the fetch
        // succeeds.
        serve(mapOf("raw.githubusercontent.com" to "https://a.example\n"))
        Key.CONNECTION_STATUS.setBoolean(true)
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        val splash = launch()
        // The fetch runs on IO threads, so the test polls instead of idling for a fixed time.
        waitUntil { splash.isFinishing }
        assertEquals(app.getString(R.string.please_wait_for_connection_to_servers), splash.requireViewById<TextView>(R.id.loadingText).text)
        assertEquals(mainActivity, nextStarted())
    }

    @Test
    fun admobInitForIranianUserTriesMirrorsInOrder() {
        Key.CONNECTION_STATUS.setBoolean(true)
        Key.IS_IRANIAN_USER_BY_SERVER.setBoolean(true)
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
        val splash = launch()
        waitUntil { splash.isFinishing }
        // Each host gets a 502 from the proxy, so all five are tried, and in exactly this order.
        assertEquals(
            listOf("bitbucket.org", "raw.githubusercontent.com", "gitlab.com", "gitgud.io", "codeberg.org"),
            proxy.hosts.distinct()
        )
        assertEquals(mainActivity, nextStarted())
    }

    /** Ads on, not the first launch, a unit set and app-open active; no network keeps admob-init from navigating. */
    private fun appOpenAdsOn(showAds: Boolean) {
        Key.CONNECTION_STATUS.setBoolean(true)
        network(false)
        Key.SHOW_ADMOB_ADS.setBoolean(showAds)
        Key.APP_OPEN_ACTIVE.setBoolean(true)
        Key.APP_OPEN_AD_UNIT.setString("app-open")
    }

    @Test
    fun freshAppOpenAdIsShownAndMainActivityOpensWhenDismissed() {
        appOpenAdsOn(true)
        val splash = launch()
        val manager = app.appOpenAdManager!!
        assertTrue(manager.isShowingAd)
        assertNull(nextStarted())
        idleFor(5000)
        assertFalse(manager.isShowingAd)
        assertNull(manager.appOpenAd)
        assertTrue(splash.isFinishing)
        assertEquals(mainActivity, nextStarted())
    }

    @Test
    fun staleAppOpenAdOpensMainActivityOnceAfterARestart() {
        appOpenAdsOn(false)
        // Ads are off through this restart, so the loaded ad is kept rather than shown.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
            .pause().stop().restart().start().resume().get()
        val manager = app.appOpenAdManager!!
        Key.SHOW_ADMOB_ADS.setBoolean(true)
        // Moves the load time back 4 × 3 600 000 = 14 400 000 ms, four hours, so the loaded ad
        // counts as stale when open-app-loaded arrives.
        manager.loadTime -= 4 * 3600000L
        app.sendAction("open-app-loaded")
        idle()
        assertFalse(manager.isShowingAd)
        assertTrue(splash.isFinishing)
        assertEquals(mainActivity, nextStarted())
        // nextStartedActivity consumes each record, so null here proves that MainActivity was
        // started only once across the restart and the broadcast.
        assertNull(nextStarted())
    }

    @Test
    fun appOpenAdThatFailsToShowIsDroppedAndMainActivityOpens() {
        appOpenAdsOn(false)
        val splash = launch()
        val manager = app.appOpenAdManager!!
        manager.appOpenAd!!.show(splash)
        Key.SHOW_ADMOB_ADS.setBoolean(true)
        app.sendAction("open-app-loaded")
        idle()
        assertFalse(manager.isShowingAd)
        assertNull(manager.appOpenAd)
        assertEquals(mainActivity, nextStarted())
    }

    @Test
    fun companionCalls() {
        val splash = created()
        SplashActivity.setBaseUrl(splash)
        assertEquals("https://www.backend.example", Key.BASE_URL.getString())

        network(false)
        // Without network, launchMainActivity only shows the toast: nothing starts and the splash
        // stays open.
        SplashActivity.launchMainActivity(splash)
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
        assertFalse(splash.isFinishing)

        network(true)
        // startServerLoading both changes the loading text and moves on to MainActivity.
        SplashActivity.startServerLoading(splash)
        assertEquals(app.getString(R.string.please_wait_for_connection_to_servers), splash.requireViewById<TextView>(R.id.loadingText).text)
        assertTrue(splash.isFinishing)
        assertEquals(mainActivity, nextStarted())
    }

    @Test
    fun anySelectedTimeZoneMarksTheUser() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        Key.IS_IRANIAN_USER_BY_SERVER.setBoolean(true)
        SplashActivity.updateIranianUserFlag()
        assertFalse(Key.IS_IRANIAN_USER.getBoolean())

        // SELECTED_TIMEZONES is a JSON array. It marks the user only when it holds the device's
        // own zone: Dubai alone does not, but a list that includes Berlin does.
        Key.SELECTED_TIMEZONES.setString("""["Asia/Dubai"]""")
        SplashActivity.updateIranianUserFlag()
        assertFalse(Key.IS_IRANIAN_USER.getBoolean())

        Key.SELECTED_TIMEZONES.setString("""["Europe/Berlin","Asia/Dubai"]""")
        SplashActivity.updateIranianUserFlag()
        assertTrue(Key.IS_IRANIAN_USER.getBoolean())
    }

    @Test
    fun openUrlChoosesTheAppAndRetriesWithoutIt() {
        val splash = created()
        mapOf(
            "https://instagram.com/page" to "com.instagram.android",
            "http://example.org" to "com.android.chrome",
            "market://details?id=x" to "com.android.vending",
        ).forEach { (url, app) ->
            SplashActivity.openUrl(splash, url)
            // The lambda's parameter app hides the property, so this.app is needed to reach the
            // application.
            assertEquals(url, app, shadowOf(this.app).nextStartedActivity.`package`)
        }

        // A browser that accepts https VIEW intents, so that an https intent without a package
        // still resolves.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        // From here on, startActivity throws when no activity resolves the intent. So the
        // package-bound instagram intent fails, and openUrl must retry without a package.
        shadowOf(app).checkActivities(true)
        SplashActivity.openUrl(splash, "https://instagram.com/page")
        val started = shadowOf(app).nextStartedActivity
        assertEquals("https://instagram.com/page", started.dataString)
        assertNull(started.`package`)
    }

    /**
     * A local HTTP proxy that records the host of each CONNECT. It serves each host in pages over
     * TLS, with a certificate that this JVM is made to trust, and answers 502 for any other host.
     */
    private class LocalProxy(private val pages: Map<String, String>) : Closeable {
        /**
         * Port 0 picks a free port; the socket is bound to loopback only, with a backlog of 50.
         */
        private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        /**
         * One certificate names every host in pages, so a single TLS identity serves them all.
         */
        private val certificate = HeldCertificate.Builder()
            .apply { pages.keys.forEach { addSubjectAlternativeName(it) } }.build()
        /**
         * A temporary PKCS12 file holding that certificate as a trusted entry; close deletes it.
         */
        private val trustStore = File.createTempFile("trust", ".p12")
        /**
         * Copy-on-write because the accept thread appends while the test thread reads.
         */
        val hosts = CopyOnWriteArrayList<String>()
        val selector = object : ProxySelector() {
            // Every URI, whatever its scheme, is sent to this socket as an HTTP proxy.
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, server.localSocketAddress))

            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        }

        init {
            KeyStore.getInstance("PKCS12").run {
                // load(null, null) starts an empty keystore in memory.
                load(null, null)
                setCertificateEntry("local", certificate.certificate)
                trustStore.outputStream().use { store(it, "local".toCharArray()) }
            }
            // Points the JVM's default trust store at that file, so TLS clients using the default
            // trust managers accept the certificate.
            System.setProperty("javax.net.ssl.trustStore", trustStore.path)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("javax.net.ssl.trustStorePassword", "local")
            // The server-side socket factory, holding the certificate together with its private
            // key.
            val tls = HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory()
            // A daemon thread, so it cannot keep the JVM alive; the loop ends once close shuts the
            // server socket.
            thread(isDaemon = true) {
                while (!server.isClosed) {
                    // Connections are handled one at a time on this thread. An IOException from
                    // one of them, or from accept after close, is swallowed, and the loop tests
                    // isClosed again.
                    try {
                        server.accept().use { socket ->
                            val request = socket.getInputStream().bufferedReader()
                            // From a request line such as "CONNECT raw.githubusercontent.com:443
                            // HTTP/1.1", the second word cut at the colon gives the host; an empty
                            // or one-word line gives an empty host.
                            val host = request.readLine().orEmpty().split(" ").getOrElse(1) { "" }.substringBefore(":")
                            hosts += host
                            val page = pages[host]
                            // Unknown hosts are still recorded, then get a 502 and a closed socket
                            // without any further reading.
                            if (page == null) {
                                socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".toByteArray())
                                return@use
                            }
                            // Skips the rest of the CONNECT headers, up to the blank line, before
                            // answering.
                            while (request.readLine().orEmpty().isNotEmpty()) {}
                            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                            (tls.createSocket(socket, host, socket.port, true) as SSLSocket).use { tunnel ->
                                tunnel.useClientMode = false
                                // The tunnel wraps the accepted socket in server mode, with
                                // autoClose, so closing it also closes the socket. The tunneled
                                // request's headers are skipped up to the blank line.
                                val tunneled = tunnel.inputStream.bufferedReader()
                                while (tunneled.readLine().orEmpty().isNotEmpty()) {}
                                // Content-Length counts the page's chars, which equals its byte
                                // count only while the page is ASCII, as the pages in these tests
                                // are.
                                tunnel.outputStream.write("HTTP/1.1 200 OK\r\nContent-Length: ${page.length}\r\nConnection: close\r\n\r\n$page".toByteArray())
                            }
                        }
                    } catch (e: IOException) {
                    }
                }
            }
        }

        override fun close() {
            server.close()
            // The trust-store properties are cleared rather than set back to any earlier value.
            listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword")
                .forEach { System.clearProperty(it) }
            trustStore.delete()
        }
    }
}
