/*
 * Checks ZioApplication's startup. The runner has already created the application once, so a UUID
 * must be in the default prefs before onCreate is called. A second onCreate stands for a later
 * start and must keep that UUID. Firebase must then be set up from the string resources, and the
 * failed token fetch must show up in the log.
 */
package me.zio.app

import com.google.firebase.FirebaseApp
import me.zio.app.util.CushyStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ZioApplicationTest {
    @Test
    fun firstStartMakesUuidNextStartKeepsItAndFirebaseStarts() {
        val app = RuntimeEnvironment.getApplication() as ZioApplication
        val uuid = CushyStorage.DefaultPrefs.getString("uuid", "")!!
        // UUID.fromString throws on an empty or malformed value, and the round trip demands
        // canonical lowercase form.
        assertEquals(uuid, UUID.fromString(uuid).toString())
        app.onCreate()
        assertEquals(uuid, CushyStorage.DefaultPrefs.getString("uuid", ""))

        val options = FirebaseApp.getInstance().options
        assertEquals(app.getString(R.string.google_app_id), options.applicationId)
        assertEquals(app.getString(R.string.project_id), options.projectId)
        // Google's servers can't be reached here: the token fetch fails, and that is only logged.
        ZioHost.waitUntil { ShadowLog.getLogsForTag(TAG).any { it.msg == "Fetching FCM registration token failed" } }
    }
}
