package me.zio.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import me.zio.app.stubs.ZioBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What Android and the app's server give the app, here under Robolectric: the stand-in backend,
 * the launcher, and a main looper that runs what background work posts to it.
 */
object ZioHost {
    val backend = ZioBackend().also {
        // The VM name that Android reports: Retrofit then calls back on the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik")
        System.setProperty("zio.baseUrl", it.url)
    }

    /** Launches the activity that the manifest names as launcher, as the home screen does. */
    fun launchApp(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return launch(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name, intent).get()
    }

    /** Starts the activity that [from] asked for last, as Android does. */
    fun follow(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        return launch(intent.component!!.className, intent).get()
    }

    @Suppress("UNCHECKED_CAST")
    fun launch(name: String, intent: Intent): ActivityController<Activity> {
        backend
        // A new process starts with FileProvider's cache of paths empty; each test has its own dirs.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
    }

    /** Runs the main looper until [done] holds, or fails after ten seconds. */
    fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
