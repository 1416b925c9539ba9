/*
 * Feeds hand-built RemoteMessage bundles to ZioFirebaseMessagingService and checks the effects. A
 * notification message sets the unread preference and posts a notification on the app channel
 * whose tap opens MainActivity. A data-only message leaves neither a notification nor the flag. A
 * new token reaches the backend keyed by the stored UUID. Notifications are read through the
 * shadow NotificationManager.
 */
package me.zio.app.firebase

import android.app.NotificationManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import me.zio.app.R
import me.zio.app.ZioHost
import me.zio.app.ui.MainActivity
import me.zio.app.util.CushyStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZioFirebaseMessagingServiceTest {
    private val backend = ZioHost.backend
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setupService creates the service and runs its onCreate before any message is delivered.
     */
    private val service = Robolectric.setupService(ZioFirebaseMessagingService::class.java)
    /**
     * A getter, so each read sees the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The "gcm.n.e" flag and "gcm.notification.*" keys are how Firebase's bundle form marks a
     * notification payload; without them a message is data-only.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } })

    @Test
    fun notificationMessageSetsUnreadAndPostsNotificationOpeningMain() {
        service.onMessageReceived(message(
            "google.message_id" to "1", "gcm.n.e" to "1",
            "gcm.notification.title" to "Balance", "gcm.notification.body" to "Your balance changed"
        ))

        assertTrue(CushyStorage.DefaultPrefs.getBoolean("pref_push_unread", false))
        // single() fails unless exactly one notification was posted.
        val notification = notifications.single()
        assertEquals("me.zio.app.channelid", notification.channelId)
        assertEquals("Balance", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Your balance changed", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals(R.drawable.ic_bell, notification.smallIcon.resId)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        Thread.sleep(2) // a later message, with an id of its own
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.notification.title" to "Balance"))
        // If the second notification had reused the first one's id, only one would remain and the
        // second nextStartedActivity below would be null.
        notifications.forEach { it.contentIntent.send() }
        repeat(2) { assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className) }
    }

    @Test
    fun dataOnlyMessageIsOnlyLogged() {
        // No notification keys, only a data entry.
        service.onMessageReceived(message("google.message_id" to "2", "balance" to "10"))
        assertTrue(notifications.isEmpty())
        assertFalse(CushyStorage.DefaultPrefs.getBoolean("pref_push_unread", false))
    }

    @Test
    fun newTokenReachesBackendWithUuid() {
        val uuid = CushyStorage.DefaultPrefs.getString("uuid", "")!!
        service.onNewToken("token-of-$uuid")
        // The token upload is asynchronous, so the main looper is pumped until the backend has it.
        ZioHost.waitUntil { backend.tokens[uuid] == "token-of-$uuid" }
    }
}
