/*
 * Runs the full-screen launch screen: it copies assets in the background, records whether the VPN
 * service is already running, sets the user flag from time zones, asks for notification permission
 * and creates a SplashReceiver that drives the next step. A "perform_action" broadcast reaches
 * SplashReceiver, which ends in startServerLoading and launchMainActivity. proceed chooses the
 * path from consentStatus. Status 1 shows the VPN permission dialog, which leads to startV2Ray.
 * Status -1, and the timers in startV2Ray, end in runWhenResumed and the blocked-timezone dialog.
 * The receiver reads and writes keepOpen, gdprRequested, consentInformation, consentStatus and
 * mainHandler, so these fields act as shared state.
 */
package com.oblavel.bitbak2024.app.ui.splash

import ads.OpenAdCallback
import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.DeviceTimeZone
import android.util.Log
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oblavel.bitbak2024.R
import com.oblavel.bitbak2024.app.App
import com.oblavel.bitbak2024.app.ui.home.MainActivity
import com.oblavel.bitbak2024.app.ui.smartsplash.SecondSplashActivity
import com.oblavel.bitbak2024.app.v2ray.dto.EConfigType
import com.oblavel.bitbak2024.app.v2ray.dto.ProfileItem
import com.oblavel.bitbak2024.app.v2ray.dto.ServersCache
import com.oblavel.bitbak2024.app.v2ray.dto.V2rayConfig
import com.oblavel.bitbak2024.app.v2ray.service.V2RayServiceManager
import com.oblavel.bitbak2024.app.v2ray.service.V2RayVpnService
import com.oblavel.bitbak2024.app.v2ray.util.V2rayConfigManager
import com.oblavel.bitbak2024.data.local.sharepref.AppPreferences
import com.oblavel.bitbak2024.databinding.ActivitySplashBinding
import com.oblavel.bitbak2024.databinding.BlockedTimezoneDialogBinding
import com.oblavel.bitbak2024.databinding.PermissionDialogBinding
import com.google.android.ump.ConsentInformation
import dagger.hilt.android.AndroidEntryPoint
import json.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import repository.ServerRepo
import state.AppState
import util.IntentUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

@AndroidEntryPoint
class SplashActivity : AppCompatActivity() {

        /**
         * Set in onCreate and cleared in onDestroy. The companion helpers and proceed use
         * binding!!, so they may only run between those two calls or they throw.
         */
        private var binding: ActivitySplashBinding? = null
    /**
     * Created in onCreate, registered with LocalBroadcastManager in onStart and unregistered in
     * onDestroy.
     */
    private var receiver: SplashReceiver? = null

    companion object{
        const val DEFAULT_VALUE = 0

        /**
         * Sets the text, then runs launchMainActivity in a Main-thread lifecycle coroutine, which
         * replaces the text straight away. The coroutine is cancelled if the activity is destroyed
         * before it runs.
         */
        fun startServerLoading(activity: SplashActivity) {
            activity.binding!!.loadingText.text = activity.getString(R.string.connecting)
            activity.lifecycleScope.launch {
                launchMainActivity(activity)
            }
        }

        /**
         * Writes a fixed base URL to preferences; the activity argument is not read.
         */
        fun setBaseUrl(activity: SplashActivity) {
            val baseUrl = "https://www.backend.example"
            AppPreferences.Key.BASE_URL.setString(baseUrl)
        }

        /**
         * IS_IRANIAN_USER starts from the server flag (with "Asia/Tehran" as the device zone), and
         * each SELECTED_TIMEZONES entry can only set it: a match on any entry, or "Asia/Tehran",
         * marks the user.
         */
        fun updateIranianUserFlag() {
            val selectedTimeZones = AppPreferences.Key.SELECTED_TIMEZONES
            Log.d("TIMEZONE","${selectedTimeZones.getStringList()}")
            // Worked example: with device zone "Europe/Berlin", the server flag true and the list
            // ["Europe/Berlin"], the start value is false because the zone is not the Tehran zone,
            // and the loop then sets it to true. If the list is null, the start value is kept.
            val finalIsIranian = DeviceTimeZone.id() == "Asia/Tehran" &&
                    AppPreferences.Key.IS_IRANIAN_USER_BY_SERVER.getBoolean()
            AppPreferences.Key.IS_IRANIAN_USER.setBoolean(finalIsIranian)

                selectedTimeZones.getStringList()?.let {
                    // map is used only for its side effect on the preference; the mapped list is
                    // thrown away.
                    it.map {
                            timeZone -> Log.d("TIMEZONE",timeZone)
                        AppPreferences.Key.IS_IRANIAN_USER.setBoolean(AppPreferences.Key.IS_IRANIAN_USER.getBoolean() || DeviceTimeZone.id() == timeZone || DeviceTimeZone.id() == "Asia/Tehran")
                    }
                }
        }

        /**
         * Continues only when the active network reports a cellular, Wi-Fi or VPN transport.
         * Otherwise it shows a toast and the splash stays open.
         */
        fun launchMainActivity(activity: SplashActivity) {
                activity.binding!!.loadingText.text = activity.getString(R.string.please_wait_for_connection_to_servers)
                try {
                    val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val network = connectivityManager.activeNetwork
                    val hasNetwork = if (network != null) {
                        try {
                            // getNetworkCapabilities can return null. The !! then throws, and the
                            // catch turns that into "no network".
                            val capabilities = connectivityManager.getNetworkCapabilities(network)!!
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        } catch (ignored: Exception) { false }
                    } else false

                    if (!hasNetwork) {
                        Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
                        return
                    }

                    activity.lifecycleScope.launch {
                        // finishAffinity closes this task's activities before MainActivity starts.
                        // startActivity still works from an activity that is finishing.
                        ActivityCompat.finishAffinity(activity)
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                    }
                } catch (e: Exception) {
                    AppLog.logError(activity.logTag, "launchMainActivity", e, "")
                }
            }

        /**
         * Picks a target app package from the URL prefix. The first prefix check must come before
         * the generic "http" check, because URLs that match it also start with "http".
         */
        fun openUrl(activity: SplashActivity, url: String) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (url.startsWith("https://instagram.com")) {
                    intent.setPackage("com.instagram.android")
                } else if (url.startsWith("http") || url.startsWith("googlechrome")) {
                    intent.setPackage("com.android.chrome")
                } else if (url.startsWith("market")) {
                    intent.setPackage("com.android.vending")
                }
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Retry without forcing a specific app
                    intent.setPackage(null)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        }

    private val viewModel: SplashViewModel by viewModels()
    /**
     * loadSmartServer sets this to false, so the next onPause finishes the splash and resets it.
     * SplashReceiver also ignores "admob-init" while it is false and smart mode is active.
     */
    var keepOpen: Boolean = true
    /**
     * Set by SplashReceiver so the consent request and domain-list loading start at most once per
     * activity instance.
     */
    var gdprRequested: Boolean = false
    /**
     * Registered in onCreate, which is before the activity reaches STARTED, as the activity result
     * API requires.
     */
    private lateinit var vpnPermissionLauncher: ActivityResultLauncher<Intent>
    val logTag = SplashActivity::class.java.simpleName
    private var isResumed = false
    /**
     * Assigned only by SplashReceiver during "admob-init"; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var consentInformation: ConsentInformation
    private var pendingAd: OpenAdCallback? = null

    /** SplashReceiver posts its domain-list timeout here too, so onDestroy removes it. */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Tasks deferred by runWhenResumed, so onDestroy can remove them from mainHandler.
     */
    private val pendingRunnables = mutableListOf<Runnable>()

    /**
     * Read by proceed: 1 shows the permission dialog, -1 goes to runWhenResumed, and any other
     * value opens MainActivity after 3 s. SplashReceiver sets it to -1 when the consent request
     * throws.
     */
    var consentStatus = 0

    /**
     * Registered as a property initializer, so registration happens at construction. The grant
     * result is not used.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { isGranted ->
    }

    /**
     * Wraps the base context in a configuration that uses App.languageCode, so resources resolve
     * in that language, and also sets the JVM default locale. A null newBase is passed through
     * unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        val locale = Locale(App.languageCode)
        Locale.setDefault(locale)
        val configuration = newBase?.resources?.configuration
        var context = newBase
        if (configuration != null) {
            configuration.setLocale(locale)
            context = newBase?.createConfigurationContext(configuration) ?: newBase
        }
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val functionTAG = "onCreate"
        super.onCreate(savedInstanceState)
        try {
            // getExternalFilesDir returns null when external storage is unavailable; the private
            // app directory is then used instead.
            val baseDir = (getExternalFilesDir("assets")
                ?: getDir("assets", MODE_PRIVATE)).absolutePath

            // The copy runs on IO. The surrounding try only catches errors from the directory
            // lookup and from launch, not exceptions thrown inside the coroutine.
            lifecycleScope.launch(Dispatchers.IO) {
                V2rayConfigManager.copyAssets(this@SplashActivity, baseDir)
            }
        }
        catch (e: Exception){
            AppLog.logError(logTag,"copyAssets",e, "")
        }

        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Matches the VPN service class in this package. On recent Android versions
        // getRunningServices lists only the caller's own services, which is all this check needs.
        val isRunning = activityManager.getRunningServices(Int.MAX_VALUE).any {
            V2RayVpnService::class.java.name == it.service.className && it.service.packageName == packageName
        }
        AppState.setIsVPNNotRunning(!isRunning)

        // Runs before the receiver exists, so SplashReceiver reads an up-to-date IS_IRANIAN_USER.
        updateIranianUserFlag()

        receiver = SplashReceiver(this)

        try {
            // Only ask for notifications permission if it's not granted
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_DENIED
                ) {
                    // The rationale flag is false both on the first request and after a permanent
                    // denial. In the second case the launch returns "denied" without showing any
                    // UI.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }

        }catch (e: Exception){
            AppLog.logError(logTag,"askNotificationPermission",e, "")
        }
        // RESULT_OK from the system VPN consent screen continues through proceed. Any other result
        // only marks the splash inactive.
        vpnPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

                if (result.resultCode == RESULT_OK) {
                    proceed()
                } else {
                    AppState.setIsSplashActive(false)
                }
            }

        // A "limited" extra equal to "true" sends local broadcast code 4 and marks the VPN as not
        // running.
        if (intent.extras?.getString("limited") == "true"){
            IntentUtil.sendLocalBroadcast(this, 4)
            AppState.setIsVPNNotRunning(true)
        }

        try {

            binding = ActivitySplashBinding.inflate(layoutInflater)
            // The loading flag stays true only while the views are set up and is cleared at the
            // end of this block.
            AppState.setIsLoading(true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.decorView.windowInsetsController?.hide(
                    WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
                )
            } else {
                // FEATURE_NO_TITLE must be requested before setContentView below, otherwise
                // requestWindowFeature throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                @Suppress("DEPRECATION")
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            setContentView(binding!!.root)

            // Only on API 26 exactly is the orientation left unspecified; every other version is
            // locked to portrait. The assignment is wrapped in try so that a failure is logged
            // instead of ending onCreate.
            @SuppressLint("SourceLockedOrientationActivity")
            val orientation =
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            try {
                requestedOrientation = orientation


            }catch (e: Exception){
                AppLog.logError(logTag, "OnCreate", e, "requestedOrientation")
            }



            // The leading space separates the number from the version label in the concatenated
            // text.
            val versionName = " 11.0"

            binding!!.versionText.text = "${resources.getString(R.string.version)}$versionName"

            binding!!.logoImage.setImageResource(R.drawable.no_internet)

            binding!!.loadingText.text = getString(R.string.finding_the_best_connection)


            AppState.setIsLoading(false)

        } catch (e: Exception){
            AppLog.logError(logTag,functionTAG,e, "")
        }
    }

    /**
     * After loadSmartServer clears keepOpen, the first pause ends the splash.
     */
    override fun onPause() {
        super.onPause()
        if (!keepOpen) {
            AppState.setIsSplashActive(false)
            keepOpen = true
            finish()
        }
    }


    /**
     * A non-cancelable dialog that can be closed only with its button, which also finishes the
     * activity. Its width is 90% of the screen, for example 1080 px gives 972 px.
     */
    private fun showBlockedTimezoneDialog() {
        try {
            val dialog = Dialog(this)
            dialog.window?.setDimAmount(0.4f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val binding = BlockedTimezoneDialogBinding.inflate(dialog.layoutInflater)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            binding.button.setOnClickListener { dialog.dismiss();finish() }
            val dialogWidth = (resources.displayMetrics.widthPixels * 0.9).toInt()
            dialog.setContentView(binding.root)

            val layoutParams = binding.container.layoutParams
            layoutParams.width = dialogWidth
            binding.container.layoutParams = layoutParams

            dialog.show()

        } catch (e: Exception) {
            AppLog.logError(logTag, "showBlockedTimezoneDialog", e, "")
        }
    }


    private fun showPermissionDialog() {
        try {
            val dialog = Dialog(this)
            dialog.window?.setDimAmount(0.4f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val binding = PermissionDialogBinding.inflate(dialog.layoutInflater)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            binding.positiveButton.setOnClickListener {
                dialog.dismiss()
                try {
                    // prepare returns null when VPN consent was already given, so V2Ray starts at
                    // once. Otherwise the system consent screen opens and vpnPermissionLauncher
                    // handles its result.
                    val intent = VpnService.prepare(this)
                    if (intent == null) {
                        startV2Ray()
                    } else {
                        AppState.setIsSplashActive(false)
                        vpnPermissionLauncher.launch(intent)
                    }
                } catch (e: Exception) {
                    AppLog.logError(logTag, "onRequestPermissionResult.launch", e, "")
                }
            }
            binding.negativeButton.setOnClickListener {
                dialog.dismiss()
                finish()
            }


            val dialogWidth = (resources.displayMetrics.widthPixels * 0.9).toInt()
            dialog.setContentView(binding.root)

            val layoutParams = binding.container.layoutParams
            layoutParams.width = dialogWidth
            binding.container.layoutParams = layoutParams

            dialog.show()

        } catch (e: Exception) {
            AppLog.logError(logTag, "showPermissionDialog", e, "")
        }
    }

    /**
     * Clears the repository and reads SMART_SERVER. Text that does not start with "{" is fetched
     * as a URL on IO with 2 s connect and read timeouts; any other text is parsed as an inline
     * config. In both cases the splash is marked active and proceed runs after 3 s. The fetch runs
     * alongside that timer and nothing waits for it. A null value opens SecondSplashActivity
     * instead.
     */
    private fun loadSmartServer() {
        ServerRepo.clearServers()
        val serverConfig = AppPreferences.Key.SMART_SERVER.getString()
        Log.d("SMART_SERVER","AppPreferences.smartServer = ${AppPreferences.Key.SMART_SERVER.getString()}")
        serverConfig?.let { config ->
            if (!config.startsWith("{")) {
                    lifecycleScope.launch(Dispatchers.IO) {

                        val connection = URL(config).openConnection() as HttpURLConnection
                        try {
                            connection.connectTimeout = 2000
                            connection.readTimeout = 2000
                            if(connection.responseCode != HttpURLConnection.HTTP_OK){
                                connection.disconnect()
                            }

                            val reader =
                                BufferedReader(InputStreamReader(connection.inputStream))
                            val response = StringBuilder()
                            var line: String?

                            while (reader.readLine().also { line = it } != null) {
                                response.append(line)
                            }
                            reader.close()
                            val jsonConfig = response.toString().trim()

                            // Only bodies containing both braces are passed to the parser.
                            if (jsonConfig.contains("{") && jsonConfig.contains("}") ) {
                                viewModel.parseV2RayJsonFile(jsonConfig)
                            }
                        }catch (e : Exception){
                            AppLog.logError(logTag, "loadSmartServer", e, "")
                            connection.disconnect()
                        }
                        finally {
                            connection.disconnect()
                        }
                    }

                } else {
                // An inline config is accepted only if it contains all three keys as substrings.
                if (config.contains("inbounds") && config.contains("outbounds") && config.contains("routing")) {
                    try {
                        val item = ProfileItem.create(EConfigType.CUSTOM)
                        val v2rayConfig = JsonParser.fromJson(V2rayConfig::class.java, config)
                        val proxyOutbound = v2rayConfig.getProxyOutbound()
                        // The remark falls back to the current time in milliseconds. With no proxy
                        // outbound the port becomes the string "null", because toString is called
                        // on a null Int?.
                        item.remarks = v2rayConfig.remarks ?: System.currentTimeMillis().toString()
                        item.server = proxyOutbound?.getServerAddress()
                        item.serverPort = proxyOutbound?.getServerPort().toString()
                        item.subscriptionId = viewModel.subscriptionId
                        // The profile is stored under a generated key and the raw JSON under the
                        // same key. Inserting at index 0 puts the new server first in both
                        // view-model lists.
                        val key = ServerRepo.encodeServerConfig(item)
                        ServerRepo.encodeServerRaw(key, config)
                        viewModel.serverList.add(0, key)
                        viewModel.serversCache.add(0, ServersCache(key, item))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            AppState.setIsSplashActive(true)
            keepOpen = false
            Handler(Looper.getMainLooper()).postDelayed({
                proceed()
            },3000)
        } ?: run {
            // Handle case where serverConfig is null
            startActivity(Intent(this, SecondSplashActivity::class.java))
            finish()
        }
    }

    /**
     * With no stored configs, the splash is marked inactive and the blocked-timezone path runs.
     * Otherwise the service starts, broadcast code 9991 is sent, and runWhenResumed follows after
     * DELAY_SMART milliseconds unless the activity is finishing.
     */
    private fun startV2Ray() {
        try {
            val configCount = ServerRepo.decodeServerList().size
            if (configCount == 0) {
                AppState.setIsSplashActive(false)
                runWhenResumed()
                return
            }
            V2RayServiceManager.startV2Ray(this, true)
            AppState.setIsLoading(false)
            IntentUtil.sendLocalBroadcast(this, 9991)
            val delaySmart = AppPreferences.Key.DELAY_SMART.getInt()
            Log.d("DELAY_SMART","delaySmart= $delaySmart \nAppPreferences.delaySmart= ${AppPreferences.Key.DELAY_SMART.getInt()}")

            if(!isFinishing) {
                Handler(Looper.getMainLooper()).postDelayed({
                    runWhenResumed()
                },delaySmart.toLong())
            }
        } catch (e: Exception) {
            // On failure, proceed runs again, so the step taken depends on consentStatus at that
            // moment.
            AppState.setIsSplashActive(false)
            proceed()
            AppLog.logError(logTag, "startV2Ray", e, "")
        }
    }


    override fun onStart() {
        super.onStart()
        receiver?.let {
            // Registered in onStart but unregistered only in onDestroy, so broadcasts sent while
            // stopped still arrive. The registration of an earlier start is dropped first, so each
            // broadcast is handled once.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                    it,
                    IntentFilter("perform_action")
                )
        }
    }


    private fun proceed() {
        AppState.setIsLoading(true)
        // With smart mode active, the splash is marked inactive and broadcast code 4 is sent
        // before the consentStatus branch runs.
        if (AppPreferences.Key.SMART_ACTIVE.getBoolean()) {
            AppState.setIsSplashActive(false)
            IntentUtil.sendLocalBroadcast(this, 4)
        }

            when (consentStatus) {
                1 -> {
                    binding!!.loadingText.text = getString(R.string.connecting)

                    runOnUiThread {
                        showPermissionDialog()
                    }

                }
                -1 -> {
                    binding!!.loadingText.text = getString(R.string.connecting)

                    runWhenResumed()

                }
                else -> Handler(Looper.getMainLooper()).postDelayed({
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }, 3000)
            }
    }

    /**
     * Shows the blocked-timezone dialog at once when isResumed is true. Otherwise the task is
     * posted a single time, 200 ms later, and runs then whatever the resume state.
     */
    private fun runWhenResumed() {
        try {
            val task = Runnable {
                showBlockedTimezoneDialog()
            }

            if (isResumed) {
                task.run()
            } else {
                pendingRunnables.add(task)
                mainHandler.postDelayed(task, 200L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // binding is cleared first, so companion helpers that run after this point would hit
        // binding!!.
        binding = null

        // Only mainHandler's callbacks, SplashReceiver's timeout among them, are removed. The
        // Handlers created in loadSmartServer, startV2Ray and proceed are separate instances and
        // are not cleared here.
        pendingRunnables.forEach { mainHandler.removeCallbacks(it) }
        mainHandler.removeCallbacksAndMessages(null)

        super.onDestroy()

        receiver?.let {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(it)
        }
    }
}
