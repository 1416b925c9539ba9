package me.zio.app

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherActivityResumesWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ZioApplication)
        val activity = ZioHost.launchApp()

        assertEquals(Lifecycle.State.RESUMED, (activity as AppCompatActivity).lifecycle.currentState)
        assertEquals(app.getString(R.string.intro_screen_motto), activity.findViewById<TextView>(R.id.tv_intro_motto)!!.text)
    }
}
