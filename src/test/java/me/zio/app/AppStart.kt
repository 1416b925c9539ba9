/*
 * Runs the app as a scripted walkthrough under Robolectric rather than checking results. It sets
 * ZioHost.backend to offer a version one above the installed one and launches the launcher
 * activity through ZioHost. It then clicks auto-update and waits for the download to end, clicks
 * ignore, and follows the started intent to the next activity. After each stage, show walks the
 * window's view tree and prints the visible views.
 */
package me.zio.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import me.zio.app.ui.intro.IntroActivity
import me.zio.app.ui.intro.IntroViewModel.DownloadingUiState
import me.zio.app.util.getAppCurrentVersionCode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start, not a test (README: `mvn test -Dtest=AppStart`): the app in its host, Robolectric, with
 * the stand-in backend holding a newer update. It prints each screen as it goes: the intro screen,
 * the update's download and install, then "ignore", which opens the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val backend = ZioHost.backend
        // One above the installed code makes the offered update newer; !! fails at once if the
        // installed version code cannot be read.
        backend.versionCode = getAppCurrentVersionCode(app)!!.toInt() + 1
        backend.message = "version ${backend.versionCode}"
        // 262,144 bytes whose values wrap every 256, so index 300 holds 44.
        backend.apk = ByteArray(256 * 1024) { it.toByte() }
        println("Backend stand-in at ${backend.url}, holding update ${backend.versionCode}")

        val intro = ZioHost.launchApp() as IntroActivity
        // The update check answers asynchronously, so this waits for whichever screen the answer
        // leads to: the motto when not newer, the update panel when newer.
        ZioHost.waitUntil { intro.findViewById<View>(R.id.tv_intro_motto)!!.visibility == View.VISIBLE ||
                intro.findViewById<View>(R.id.ll_update_available)!!.visibility == View.VISIBLE }
        show(intro)

        println("Click: ${intro.findViewById<TextView>(R.id.btn_app_autoupdate)!!.text}")
        // Registered before the click so every Loading emission is printed; the observer is never
        // removed.
        intro.introViewModel.downloadingUiState.observeForever { state ->
            if (state is DownloadingUiState.Loading) println("  progress ${state.progressPercent}%")
        }
        intro.findViewById<View>(R.id.btn_app_autoupdate)!!.performClick()
        // Stops on any state other than Loading, so both success and failure end the wait.
        ZioHost.waitUntil { intro.introViewModel.downloadingUiState.value !is DownloadingUiState.Loading }
        show(intro)
        // IntroActivityTest shows that without install permission this is the request for the
        // unknown-sources settings screen.
        shadowOf(intro).nextStartedActivityForResult?.intent?.let { println("Started: ${it.action} ${it.data}") }

        println("Click: ${intro.findViewById<TextView>(R.id.btn_ignore_update)!!.text}")
        intro.findViewById<View>(R.id.btn_ignore_update)!!.performClick()
        // 500 ms matches START_MAIN_ACTIVITY_DELAY_SHORT, after which ignore has started the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val main = ZioHost.follow(intro)
        // Runs what the new activity posted during setup before its views are printed.
        shadowOf(Looper.getMainLooper()).idle()
        show(main)
    }

    /** Prints the visible views that carry one of the app's ids, with what they show. */
    private fun show(activity: Activity) {
        // Every id the app's R.id declares, read by reflection, so framework views without one of
        // these ids are skipped.
        val appIds = R.id::class.java.fields.map { it.getInt(null) }.toSet()
        println("== ${activity.javaClass.simpleName} (finishing: ${activity.isFinishing})")
        fun walk(view: View) {
            // isShown is false if the view or any ancestor is hidden, so the whole subtree is
            // skipped.
            if (!view.isShown) return
            if (view.id in appIds) {
                val shows = when (view) {
                    is TextView -> "\"${view.text}\""
                    is ProgressBar -> "${view.progress}%"
                    is WebView -> view.url
                    else -> view.contentDescription?.let { "\"$it\"" } ?: ""
                }
                println("  ${activity.resources.getResourceEntryName(view.id)} (${view.javaClass.simpleName}) $shows")
            }
            // Depth-first, in child order, which fixes the printed order.
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
    }
}
