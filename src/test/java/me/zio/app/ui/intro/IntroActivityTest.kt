/*
 * Tests IntroActivity's update flow against ZioHost.backend, which before each test offers a
 * version one above the installed one with a 100,000-byte APK. A version that is not newer leads
 * to MainActivity after two seconds; a failed check posts null; a newer one shows the update panel
 * and stays. The download cases cover saving, progress, install intents, the unknown-sources
 * request, HTTP errors and ignore during a download. ZioHost.waitUntil waits for network results;
 * idleFor moves past the activity's posted delays.
 */
package me.zio.app.ui.intro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import me.zio.app.R
import me.zio.app.ZioHost
import me.zio.app.ui.MainActivity
import me.zio.app.util.getAppCurrentVersionCode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    private val backend = ZioHost.backend
    private val app = RuntimeEnvironment.getApplication()
    private val installed = getAppCurrentVersionCode(app)!!.toInt()
    /**
     * Values repeat every 251 bytes, so index 300 holds 49; 251 divides no power-of-two buffer
     * size, so a chunk written at a wrong offset would not compare equal.
     */
    private val apk = ByteArray(100_000) { (it % 251).toByte() }

    @Before
    fun holdNewerUpdate() {
        // Runs before each test; a test that needs another offer overwrites these fields after it.
        backend.versionCode = installed + 1
        backend.message = "version ${installed + 1}"
        backend.apk = apk
    }

    private fun Activity.view(id: Int): View = findViewById(id)!!
    private fun Activity.text(id: Int) = (view(id) as TextView).text.toString()
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun launchWithUpdatePanel(): IntroActivity {
        val intro = ZioHost.launchApp() as IntroActivity
        ZioHost.waitUntil { intro.view(R.id.ll_update_available).visibility == View.VISIBLE }
        return intro
    }

    @Test
    fun updateNotNewerShowsMottoAndOpensMainAfterTwoSeconds() {
        // Equal to the installed code, so not newer.
        backend.versionCode = installed
        val intro = ZioHost.launchApp()
        ZioHost.waitUntil { intro.view(R.id.tv_intro_motto).visibility == View.VISIBLE }
        assertEquals(View.GONE, intro.view(R.id.ll_update_available).visibility)
        // Google Play is missing here: its check fails without showing its button.
        assertEquals(View.GONE, intro.view(R.id.btn_app_gp_update).visibility)
        // Nothing is started before the delay runs out.
        assertNull(shadowOf(intro).peekNextStartedActivity())
        // 2000 ms matches START_MAIN_ACTIVITY_DELAY_LONG.
        idleFor(2000)
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun failedUpdateCheckPostsNull() {
        backend.versionCode = null
        val intro = ZioHost.launchApp() as IntroActivity
        // isInitialized turns true once any value is posted, null included, which value alone
        // could not show.
        ZioHost.waitUntil { intro.introViewModel.updateAvailable.isInitialized }
        assertNull(intro.introViewModel.updateAvailable.value)
    }

    @Test
    fun newerUpdateShowsUpdatePanelAndStays() {
        val intro = launchWithUpdatePanel()
        assertEquals(View.GONE, intro.view(R.id.tv_intro_motto).visibility)
        // 3000 ms is past both start delays, and still nothing is started.
        idleFor(3000)
        assertNull(shadowOf(intro).peekNextStartedActivity())
    }

    @Test
    fun downloadSavesServedFileAndStartsItsInstall() {
        // Granted before the click, so the finished download goes straight to the install intent.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val intro = launchWithUpdatePanel()
        val progress = mutableListOf<Int>()
        intro.introViewModel.downloadingUiState.observeForever {
            if (it is IntroViewModel.DownloadingUiState.Loading) progress += it.progressPercent
        }
        intro.view(R.id.btn_app_autoupdate).performClick()
        ZioHost.waitUntil { intro.introViewModel.downloadingUiState.value is IntroViewModel.DownloadingUiState.Success }

        val file = File(app.getExternalFilesDir(null), "zio.apk")
        assertArrayEquals(apk, file.readBytes())
        // At least one percentage strictly between 0 and 100 shows that progress came in steps.
        assertTrue(progress.any { it in 1..99 })
        assertEquals(100, (intro.view(R.id.pb_download) as ProgressBar).progress)
        assertEquals("100%", intro.text(R.id.tv_download_progress))
        assertEquals("100%", intro.text(R.id.tv_dummy_download_progress))
        assertEquals(app.getString(R.string.saved_in, file.absolutePath), intro.text(R.id.tv_status))
        assertEquals(app.getString(R.string.btn_label_install), intro.text(R.id.btn_app_autoupdate))
        val install = shadowOf(intro).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The APK is offered through the app's FileProvider authority, not as a file URI.
        assertEquals(FileProvider.getUriForFile(app, "me.zio.app.fileprovider", file), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun installWithoutPermissionAsksForItFirst() {
        val intro = launchWithUpdatePanel()
        intro.view(R.id.btn_app_autoupdate).performClick()
        // Without install permission, the finished download asks for the unknown-sources settings
        // screen for a result.
        ZioHost.waitUntil { shadowOf(intro).peekNextStartedActivityForResult() != null }

        val settings = shadowOf(intro).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals(Uri.parse("package:me.zio.app"), settings.data)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Returning from settings with the permission granted lets the install start.
        shadowOf(intro).receiveResult(settings, Activity.RESULT_OK, null)
        assertEquals(Intent.ACTION_VIEW, shadowOf(intro).nextStartedActivity.action)
    }

    @Test
    fun httpErrorShowsInStatusAndNextClickResets() {
        // No APK makes the backend answer with an HTTP error.
        backend.apk = null
        val intro = launchWithUpdatePanel()
        intro.view(R.id.btn_app_autoupdate).performClick()
        ZioHost.waitUntil { intro.view(R.id.pb_download).visibility == View.GONE }
        // The expected argument is the code 404 followed directly by the text "no update file".
        assertEquals(app.getString(R.string.server_returned, "404no update file"), intro.text(R.id.tv_status))

        intro.view(R.id.btn_app_autoupdate).performClick()
        // A click after an error starts over from Ready instead of reinstalling.
        assertEquals(IntroViewModel.DownloadingUiState.Ready, intro.introViewModel.downloadingUiState.value)
        assertEquals(View.VISIBLE, intro.view(R.id.pb_download).visibility)
    }

    @Test
    fun ignoreDuringDownloadCancelsItAndOpensMain() {
        val intro = launchWithUpdatePanel()
        intro.view(R.id.btn_app_autoupdate).performClick()
        // A second click while loading only shows a toast.
        intro.view(R.id.btn_app_autoupdate).performClick()
        assertEquals(app.getString(R.string.please_wait_until_download_finishes), ShadowToast.getTextOfLatestToast())

        intro.view(R.id.btn_ignore_update).performClick()
        assertEquals(app.getString(R.string.installation_will_be_terminated), ShadowToast.getTextOfLatestToast())
        // 500 ms matches START_MAIN_ACTIVITY_DELAY_SHORT.
        idleFor(500)
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        // The cancelled call reports its failure from OkHttp's thread, which may come later.
        ZioHost.waitUntil { intro.introViewModel.downloadingUiState.value is IntroViewModel.DownloadingUiState.Error }
        // The cut-off download leaves no file or a shorter one.
        assertTrue(File(app.getExternalFilesDir(null), "zio.apk").let { !it.exists() || it.length() < apk.size })
    }
}
