/*
 * Handles Firebase Cloud Messaging callbacks. A message with a notification part sets an
 * unread-push flag in preferences and posts a system notification that opens MainActivity;
 * data-only messages are only logged. A refreshed token is paired with the device UUID from
 * preferences and sent to the server on the application-wide coroutine scope. It relies on
 * ZioApplication having initialized preferences and stored the UUID first.
 */
package me.zio.app.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch
import me.zio.app.R
import me.zio.app.ZioApplication
import me.zio.app.model.requests.TokenRefresh
import me.zio.app.network.ZioApi
import me.zio.app.ui.MainActivity
import me.zio.app.util.CushyStorage
import me.zio.app.util.PREF_PUSH_UNREAD
import me.zio.app.util.PREF_UUID
import me.zio.app.util.getCurrentTimeMillis

public class ZioFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A missing title or body becomes an empty string, so the notification can still be built.
        val remoteTitle =  remoteMessage.notification?.title ?: ""
        val remoteText =  remoteMessage.notification?.body ?: ""

        Log.d(TAG, "Message ID: ${remoteMessage.messageId}")
        Log.d(TAG, "Data Payload: ${remoteMessage.data}")

        val notification = remoteMessage.notification
        // Data-only messages have no notification part, so they neither set the flag nor show
        // anything.
        if (notification != null) {
            Log.d(TAG, "Notification Body: ${notification.body}")
            CushyStorage.DefaultPrefs.saveBoolean(PREF_PUSH_UNREAD, true)
            Log.d(TAG, "PREF_PUSH_UNREAD save to true")
            sendNotification(remoteTitle, remoteText)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "onNewToken: $token")
        // Reuses the UUID saved at startup so the server can link this token to the device.
        val uuid = CushyStorage.DefaultPrefs.getString(PREF_UUID, "")!!
        val sendTo = TokenRefresh(
            deviceUuid = uuid,
            firebaseToken = token
        )
        sendRegistrationToServer(sendTo)
    }

    private fun sendRegistrationToServer(token: TokenRefresh) {
        // The request runs on the application scope rather than the service, and any exception is
        // logged and dropped without a retry.
        ZioApplication.applicationScope.launch {
            try {
                Log.d(TAG, "send: token: ${token.firebaseToken}, uuid: ${token.deviceUuid}")
                val answer = ZioApi.retrofitService.sendFirebaseToken(token)
                Log.d(TAG, "sending token answer: $answer")
            } catch (e: Exception) {
                Log.e(TAG, "ERROR: ${e.message}")
            }
        }
    }

    private fun sendNotification(messageTitle: String, messageBody: String) {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are closed instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_IMMUTABLE is required when targeting Android 12 or later. FLAG_ONE_SHOT lets the
        // intent fire only once; the notification's id as request code gives each its own.
        val notificationId = getCurrentTimeMillis().toInt()
        // The current time in milliseconds is truncated to its low 32 bits, so the result can be
        // negative. Pushes that arrive in different milliseconds get separate entries.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId /* Request code */,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // On Android 8.0 and later, the notification is shown only if a channel with this id has
        // been created.
        val channelId = applicationContext.getString(R.string.zio_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Auto-cancel removes the notification when it is tapped; high priority allows heads-up
        // display on versions before channels.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_bell)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}

const val TAG = "ZioFirebase"
