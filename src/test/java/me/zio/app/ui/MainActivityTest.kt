/*
 * Exercises MainActivity under Robolectric against ZioHost.backend. It covers the WebView's
 * profile and tab URLs, the switch to a no-internet image on connectivity broadcasts, and receiver
 * registration across pause and resume. It also covers the unread badge driven by
 * pref_push_unread, the UUID hand-off through page JavaScript and the JS bridge, JS alerts as
 * dialogs, and the notification-permission flow. Each test launches its own activity through
 * ZioHost.launch. Connectivity is changed by rewriting the shadow ConnectivityManager and then
 * broadcasting CONNECTIVITY_ACTION.
 */
package me.zio.app.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.JsResult
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.zio.app.R
import me.zio.app.ZioHost
import me.zio.app.util.CushyStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The profile page the app loads here; the tab URLs are this plus a path, such as "settings/".
     */
    private val profileUrl = "https://webapp.example/"
    /**
     * Read fresh each time; the application stores the UUID on start, and !! fails if it is
     * missing.
     */
    private val uuid get() = CushyStorage.DefaultPrefs.getString("uuid", "")!!

    /** MainActivity as IntroActivity starts it. */
    private fun launchMain() = ZioHost.launch(MainActivity::class.java.name, Intent(app, MainActivity::class.java))

    /**
     * !! makes a layout without the WebView fail at once.
     */
    private val Activity.webView get() = findViewById<WebView>(R.id.webView)!!
    /**
     * createdFromResId gives the drawable resource the menu icon came from, so tests compare it
     * with ic_pushes or ic_pushes_alert.
     */
    private val Activity.notificationsIcon
        get() = shadowOf(findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.menu
            .findItem(R.id.menuItemNotifications).icon).createdFromResId

    private fun reconnect() {
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Lets the receiver's main-thread work finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Leaves only Bluetooth, which the app doesn't count as online. */
    private fun goOffline(): ConnectivityManager {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val bluetooth = ShadowNetworkCapabilities.newInstance()
        shadowOf(bluetooth).addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        // The active network stays non-null, so the app sees Bluetooth capabilities rather than no
        // network at all.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, bluetooth)
        return connectivity
    }

    @Test
    fun onlineLoadsProfileAndOfflineShowsNoInternet() {
        val main = launchMain().get()
        // Launching while online loads the profile page.
        assertEquals(profileUrl, shadowOf(main.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, main.webView.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.imv_no_internet)!!.visibility)

        val connectivity = goOffline()
        reconnect()
        assertEquals(View.GONE, main.webView.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imv_no_internet)!!.visibility)

        // Still offline, with a page loaded by hand: the next broadcast must leave it and keep the
        // no-internet image.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        main.webView.loadUrl("about:blank")
        reconnect()
        assertEquals("about:blank", shadowOf(main.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imv_no_internet)!!.visibility)
    }

    @Test
    fun resumeKeepsOneReceiverAndPageUnlessConnectivityChanged() {
        // Android hands its last connectivity broadcast to each new registration.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val controller = launchMain()
        val main = controller.get()
        // Counts the live registrations of the app's receiver each time it is called.
        val receivers = {
            shadowOf(app).registeredReceivers.count { it.broadcastReceiver is MainActivity.ConnectivityBroadcastReceiver }
        }
        // Selects a non-default page so a reload on resume would show as the profile URL.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.menuItemSettings
        // After two pause and resume rounds the page is unchanged and one receiver remains, so
        // each pause must unregister what the previous resume registered.
        repeat(2) { controller.pause().resume() }
        assertEquals("${profileUrl}settings/", shadowOf(main.webView).lastLoadedUrl)
        assertEquals(1, receivers())

        controller.pause()
        assertEquals(0, receivers())
        goOffline()
        // Replaces the earlier sticky broadcast; the registration made on resume receives this one
        // and shows the no-internet image.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        controller.resume()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imv_no_internet)!!.visibility)
    }

    @Test
    fun tabsLoadTheirUrlsAndNotificationsTabClearsUnread() {
        // Set before launch so the activity starts with the unread flag.
        CushyStorage.DefaultPrefs.saveBoolean("pref_push_unread", true)
        val main = launchMain().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!
        // Profile comes last, so a second load of the profile URL is checked after the other tabs.
        for ((tab, url) in listOf(
            R.id.menuItemSettings to "${profileUrl}settings/",
            R.id.menuItemBalance to "${profileUrl}purse/",
            R.id.menuItemNotifications to "${profileUrl}notifications/",
            R.id.menuItemProfile to profileUrl
        )) {
            tabs.selectedItemId = tab
            assertEquals(url, shadowOf(main.webView).lastLoadedUrl)
        }
        assertEquals(R.drawable.ic_pushes, main.notificationsIcon)
        // Default true: a removed key would read true, so the tab must store false.
        assertFalse(CushyStorage.DefaultPrefs.getBoolean("pref_push_unread", true))
    }

    @Test
    fun unreadBadgeFollowsPrefOnResume() {
        CushyStorage.DefaultPrefs.saveBoolean("pref_push_unread", true)
        val controller = launchMain()
        assertEquals(R.drawable.ic_pushes_alert, controller.get().notificationsIcon)

        CushyStorage.DefaultPrefs.saveBoolean("pref_push_unread", false)
        // The badge is read again on resume, not only on create.
        controller.pause().resume()
        assertEquals(R.drawable.ic_pushes, controller.get().notificationsIcon)
    }

    @Test
    fun finishedAppPageGetsUuidAndForeignPageNothing() {
        val main = launchMain().get()
        // onPageFinished is called directly with chosen URLs instead of loading pages.
        val client = shadowOf(main.webView).webViewClient
        client.onPageFinished(main.webView, "https://other.example/")
        // A page outside profileUrl gets no script.
        assertNull(shadowOf(main.webView).lastEvaluatedJavascript)

        client.onPageFinished(main.webView, "${profileUrl}settings/")
        assertEquals("handleUuidFromAndroid('$uuid');", shadowOf(main.webView).lastEvaluatedJavascript)
    }

    @Test
    fun jsBridgeSendsUuidToBackendFromAppPageOnly() {
        val main = launchMain().get()
        // The bridge object the activity registered under the JavaScript name "AndroidInterface".
        val bridge = shadowOf(main.webView).getJavascriptInterface("AndroidInterface") as MainActivity.WebAppInterface
        main.webView.loadUrl("https://other.example/")
        bridge.onButtonClicked()
        main.webView.loadUrl(profileUrl)
        bridge.onButtonClicked()

        // The backend call is asynchronous; the count below shows that the click from the foreign
        // page sent nothing.
        ZioHost.waitUntil { uuid in ZioHost.backend.hookedUuids }
        assertEquals(1, ZioHost.backend.hookedUuids.count { it == uuid })
        // One toast in all: only the click from the app page produced one.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Button clicked in WebView!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun jsAlertShowsDialogWhoseOkConfirms() {
        val main = launchMain().get()
        var confirmed = false
        // The receiver records the outcome the dialog reports through this JsResult.
        val result = JsResult { confirmed = it.result }
        // true means the app shows the alert itself rather than leaving it to the WebView.
        assertTrue(shadowOf(main.webView).webChromeClient.onJsAlert(main.webView, profileUrl, "Saved", result))

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Saved", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the dialog's click handling, queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
    }

    @Test
    fun notificationChannelAndPermissionResults() {
        val controller = launchMain()
        val main = controller.get()
        // The channel exists as soon as the activity is set up.
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("me.zio.app.channelid"))
        val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(permissions.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        // Denied with no rationale left: Android asks no more, so the app leads to its settings.
        main.onRequestPermissionsResult(999, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The permission was recorded as asked at launch and no rationale is shown here, so the
        // result counts as denied permanently.
        val deniedText = main.getString(pro.udeedit.devtools.anarchist.R.string.permission_is_permanently_denied)
        assertEquals(deniedText, ShadowToast.getTextOfLatestToast())
        // The app opens its settings screen on resume, not from the result itself.
        controller.pause().resume()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)

        shadowOf(app).grantPermissions(*permissions)
        // Once granted, the same result call reports the permission as allowed.
        main.onRequestPermissionsResult(999, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val allowedText = main.getString(pro.udeedit.devtools.anarchist.R.string.permission_allowed)
        assertEquals(allowedText, ShadowToast.getTextOfLatestToast())
    }
}
