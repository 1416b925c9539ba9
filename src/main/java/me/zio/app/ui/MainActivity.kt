/*
 * Hosts a web app in a WebView behind a bottom navigation bar, with each tab loading one fixed
 * page. onCreate sets up the window and insets, configures the WebView and tab listeners, and
 * creates the notification channel. onResume registers a connectivity receiver, requests the
 * notification permission and refreshes the notifications tab icon from preferences; onPause
 * unregisters the receiver. When an app page finishes loading, the stored device uuid is passed
 * into the page's script. The page can call back through the AndroidInterface bridge, which posts
 * that uuid to the server. Connectivity changes call loadPage, which shows either the WebView or a
 * no-internet image.
 */
package me.zio.app.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import kotlinx.coroutines.launch

import me.zio.app.ZioApplication
import me.zio.app.databinding.ActivityMainBinding
import me.zio.app.model.requests.DeviceUuid
import me.zio.app.network.ZioApi
import me.zio.app.util.CHANNEL_ID
import me.zio.app.util.CHANNEL_NAME
import me.zio.app.util.CushyStorage
import me.zio.app.util.PREF_PUSH_UNREAD
import me.zio.app.util.PREF_UUID
import me.zio.app.util.REQUEST_PERMISSION_CODE
import me.zio.app.util.getActiveNetworkCapabilities

import pro.udeedit.devtools.anarchist.AnarchistPermissionStatus
import pro.udeedit.devtools.anarchist.AnarchistPermissionUtils
import pro.udeedit.devtools.anarchist.R

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var receiver: ConnectivityBroadcastReceiver
    /**
     * Saved WebView state. onPause writes into it only when it is non-null. initView restores from
     * it only when it is non-empty, then clears it so the state is applied once.
     */
    private var webViewBundle: Bundle? = null

    /**
     * Besides being the profile tab's page, this URL is the base whose scheme and host isAppPage
     * compares against.
     */
    private val TAB_PROFILE_URL = "https://webapp.example/"
    private val TAB_SETTINGS_URL = "https://webapp.example/settings/"
    private val TAB_BALANCE_URL = "https://webapp.example/purse/"
    private val TAB_NOTIFICATIONS_URL = "https://webapp.example/notifications/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        enableEdgeToEdge()
        // Only the top system-bar inset becomes padding, so content starts below the status bar.
        // The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, 0)
            insets
        }

        // On API 30+ only the navigation bar is hidden, and a swipe brings it back transiently.
        // The legacy flags on older versions also hide the status bar through
        // SYSTEM_UI_FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.also { insetController ->
                insetController.hide(WindowInsets.Type.navigationBars())
                insetController.systemBarsBehavior = BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION") window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }

        // Created here but registered only in onResume, so it must exist before the first resume.
        receiver = ConnectivityBroadcastReceiver()
        // A null tint list keeps the icons' own colors, so the alert drawable set by
        // setNotificationsTabIcon shows as drawn.
        binding.bottomNavigationView.itemIconTintList = null
        initView()
        initListeners()
        createNotificationsChannel()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Registered on resume and unregistered on pause, so it only runs in the foreground.
        // Registering for this sticky action immediately delivers the current state, which the
        // receiver handles specially.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(receiver, filter)
        initializePermissionList()
        requestSinglePermission()
        // Passing null reads the persisted unread flag instead of changing it.
        setNotificationsTabIcon(null)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
        webViewBundle?.let {
            binding.webView.saveState(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Notification channels exist from API 26, so older versions skip this; creating a channel
     * with an existing ID does not duplicate it.
     */
    private fun createNotificationsChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH).apply {
                    lightColor = Color.BLUE
                    enableLights(true)
                }
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }
    }

    /**
     * Refilled on every resume, but the membership check keeps POST_NOTIFICATIONS from being added
     * twice. Below API 33 it stays empty.
     */
    val requestPermissionList = mutableListOf<String>()

    private fun initializePermissionList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.POST_NOTIFICATIONS !in requestPermissionList)
            requestPermissionList.add(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * On permanent denial, a toast is shown and the user is sent to grant the permission
     * explicitly. When the permission is allowed, it only logs. Other statuses are left alone
     * here, and results for REQUEST_PERMISSION_CODE are handled in onRequestPermissionsResult.
     */
    private fun requestSinglePermission() {
        val permissionResponse = AnarchistPermissionUtils.checkAndRequestPermissions(
            this,
            requestPermissionList,
            REQUEST_PERMISSION_CODE
        )
        when (permissionResponse.finalStatus) {
            AnarchistPermissionStatus.DENIED_PERMANENTLY -> {
                Toast.makeText(
                    this,
                    getString(R.string.permission_is_permanently_denied),
                    Toast.LENGTH_LONG
                ).show()
                AnarchistPermissionUtils.askUserToRequestPermissionExplicitly(this)
            }
            AnarchistPermissionStatus.ALLOWED -> {
                Log.d(TAG, "Permission is already allowed by user")
            }

            else -> {
                /**Permission is not granted yet and should be requested **/
            }
        }
    }


    /**
     * Instead of reading grantResults, this re-checks the same list through the utility with the
     * extra true argument and reports the outcome as a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSION_CODE -> {
                val permissionResponse = AnarchistPermissionUtils.checkAndRequestPermissions(
                    this,
                    requestPermissionList,
                    REQUEST_PERMISSION_CODE,
                    true
                )
                when (permissionResponse.finalStatus) {
                    AnarchistPermissionStatus.DENIED_PERMANENTLY -> {
                        Toast.makeText(
                            this,
                            getString(R.string.permission_is_permanently_denied),
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }

                    AnarchistPermissionStatus.ALLOWED -> {
                        Toast.makeText(this, getString(R.string.permission_allowed), Toast.LENGTH_LONG)
                            .show()
                    }

                    else -> {}
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        binding.webView.settings.javaScriptEnabled = true
        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are accepted for this WebView only.
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true)
        // Pages reach the bridge as AndroidInterface; only methods annotated with
        // @JavascriptInterface are callable from script.
        binding.webView.addJavascriptInterface(WebAppInterface(this), "AndroidInterface")
        // With LOAD_NO_CACHE, every load goes to the network and no cached copy is used.
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.allowFileAccess = true
        // This replaces the whole default user agent with the fixed string, not just a suffix.
        binding.webView.settings.userAgentString = "AndroidApp"
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.setGeolocationEnabled(true)
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.loadsImagesAutomatically = true
        binding.webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load every URL itself, including other hosts; this
            // override only logs.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Log.d(TAG, "should override url to ${request?.url}")
                return false
            }

            // The uuid is pushed only after a page on the app's host has finished, so
            // handleUuidFromAndroid is expected to be defined by then.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(TAG, "onPageFinished")
                if (!isAppPage(url)) return
                val uuidValue: String = CushyStorage.DefaultPrefs.getString(PREF_UUID, "")!!
                callJavaScriptFunction(uuidValue)
            }
        }
        binding.webView.webChromeClient = object : WebChromeClient() {
            // Replaces the script alert with a native dialog. It cannot be cancelled, so OK, which
            // confirms the JsResult, is the only way to resume the waiting page. Returning true
            // tells the WebView the alert was handled.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setMessage(message)
                    .setPositiveButton("OK") { _, _ ->
                        result?.confirm()
                    }
                    .setCancelable(false)
                    .create()
                    .show()
                return true
            }
        }
        // Restores saved state if there is any, otherwise loads the profile page or shows the
        // offline image.
        webViewBundle?.let {
            if (!it.isEmpty()) {
                binding.webView.restoreState(it)
                it.clear()
            } else {
                loadPage()
            }
        } ?: loadPage()
    }

    private fun isAppPage(url: String?): Boolean {
        val uri = url?.let { Uri.parse(it) } ?: return false
        val base = Uri.parse(TAB_PROFILE_URL)
        return uri.scheme == base.scheme && uri.host != null && uri.host == base.host
    }

    private fun callJavaScriptFunction(uuid: String) {
        // The uuid is placed unchanged inside a single-quoted script string literal. The script's
        // return value is only printed.
        val script = "handleUuidFromAndroid('$uuid');"

        binding.webView.evaluateJavascript(script) { value ->
            println("JavaScript result: $value")
        }
    }

    /**
     * Script calls arrive on a WebView background thread, so the work moves to the UI thread,
     * where binding.webView.url can be read.
     */
    inner class WebAppInterface(private val context: Context) {
        @JavascriptInterface
        fun onButtonClicked() {
            Log.d(TAG, "onButtonClicked() called")
            runOnUiThread {
                if (!isAppPage(binding.webView.url)) return@runOnUiThread
                sendUuidOnWebViewHook()
                Toast.makeText(context, "Button clicked in WebView!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each tab loads its fixed URL. Returning true marks any selected item as selected, even an
     * unmatched ID. Opening notifications also clears the unread flag.
     */
    private fun initListeners() {
        binding.bottomNavigationView.setOnItemSelectedListener { menuItem ->
            if (menuItem.itemId == me.zio.app.R.id.menuItemProfile) {
                binding.webView.loadUrl(TAB_PROFILE_URL)
            } else if (menuItem.itemId == me.zio.app.R.id.menuItemSettings) {
                binding.webView.loadUrl(TAB_SETTINGS_URL)
            } else if (menuItem.itemId == me.zio.app.R.id.menuItemBalance) {
                binding.webView.loadUrl(TAB_BALANCE_URL)
            } else if (menuItem.itemId == me.zio.app.R.id.menuItemNotifications) {
                binding.webView.loadUrl(TAB_NOTIFICATIONS_URL)
                setNotificationsTabIcon(false)
            }
            true
        }
    }

    /**
     * When offline, nothing is loaded; the WebView is hidden behind the no-internet image.
     */
    private fun loadPage() {
        if (isOnline()) {
            binding.webView.loadUrl(TAB_PROFILE_URL)
            switchViews(true)
        } else {
            switchViews(false)
        }
    }

    /**
     * Online means an active network with a Wi-Fi, cellular or Ethernet transport. No active
     * network, or only other transports, counts as offline.
     */
    fun isOnline(): Boolean {
        val activeNetworkCapabilities: NetworkCapabilities =
            ZioApplication.instance.getActiveNetworkCapabilities() ?: return false
        return activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    inner class ConnectivityBroadcastReceiver : BroadcastReceiver() {
        /**
         * Last reported state, starting as connected; it is compared against each new broadcast.
         */
        private var noConnectivity: Boolean = false
        override fun onReceive(context: Context?, intent: Intent) {
            // Trace: on resume while still online, the sticky broadcast carries false against a
            // previous false, so there is no reload. If the device went offline while paused, it
            // carries true against false, and loadPage shows the offline image. Non-sticky
            // broadcasts always reload.
            val hadNoConnectivity = noConnectivity
            noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
            // The sticky broadcast that each resume delivers reloads only when connectivity changed.
            if (!isInitialStickyBroadcast || noConnectivity != hadNoConnectivity) loadPage()
            Log.d(TAG, "onReceive; noConnectivity = $noConnectivity")
        }
    }

    /**
     * Exactly one of the two views is visible after each call.
     */
    @Suppress("SameParameterValue")
    private fun switchViews(isInternetOn: Boolean) {
        if (isInternetOn) {
            binding.imvNoInternet.visibility = View.GONE
            binding.webView.visibility = View.VISIBLE
        } else {
            binding.webView.visibility = View.GONE
            binding.imvNoInternet.visibility = View.VISIBLE
        }
    }

    /**
     * A null argument reads the persisted flag; a non-null argument overrides it. Either way the
     * value is saved back. Example: selecting the notifications tab passes false, which stores
     * false and shows the plain icon.
     */
    fun setNotificationsTabIcon(pushAvailable: Boolean?) {
        val item = binding.bottomNavigationView.menu.findItem(me.zio.app.R.id.menuItemNotifications)
        var isNotificationsAvailable = pushAvailable
        if (isNotificationsAvailable == null) {
            isNotificationsAvailable = CushyStorage.DefaultPrefs.getBoolean(PREF_PUSH_UNREAD, false)
            Log.d(TAG, "notificationAvailable = $isNotificationsAvailable")
        }
        CushyStorage.DefaultPrefs.saveBoolean(PREF_PUSH_UNREAD, isNotificationsAvailable)
        if (isNotificationsAvailable) {
            item.setIcon(me.zio.app.R.drawable.ic_pushes_alert)
        } else {
            item.setIcon(me.zio.app.R.drawable.ic_pushes)
        }
    }

    /**
     * Reads the stored uuid and posts it on ZioApplication.applicationScope rather than a scope
     * tied to this activity. Failures are only logged, and nothing is reported back to the page.
     */
    fun sendUuidOnWebViewHook() {
        Log.d(TAG, "sendUuidOnWebViewHook() called")
        val uuidValue: String = CushyStorage.DefaultPrefs.getString(PREF_UUID, "")!!
        val deviceUuid = DeviceUuid(
            uuidValue
        )
        ZioApplication.applicationScope.launch {
            try {
                Log.d(TAG, "send: uuid: $deviceUuid")
                val answer = ZioApi.retrofitService.sendUuidOnWebViewHook(deviceUuid)
                Log.d(TAG, "sending uuid answer: $answer")
            } catch (e: Exception) {
                Log.e(TAG, "ERROR: ${e.message}")
            }
        }
    }
}

/**
 * Top-level constant used as the log tag by every log call in this file.
 */
const val TAG = "MainActivity"
