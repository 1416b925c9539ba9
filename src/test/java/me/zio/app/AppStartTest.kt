package me.zio.app

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherActivityResumesWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ZioApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val name = app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launch).setup().get()

        assertEquals(Lifecycle.State.RESUMED, (activity as AppCompatActivity).lifecycle.currentState)
        assertEquals(app.getString(R.string.intro_screen_motto), activity.findViewById<TextView>(R.id.tv_intro_motto)!!.text)
    }
}
