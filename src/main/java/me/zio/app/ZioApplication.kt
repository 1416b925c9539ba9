/*
 * Runs once per process start to set up app-wide state: it stores itself as a global instance,
 * initializes the default preference store, and makes sure a device UUID is saved there. It then
 * initializes Firebase and asynchronously logs the current messaging token.
 */
package me.zio.app

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import me.zio.app.util.CushyStorage
import me.zio.app.util.PREF_UUID
import me.zio.app.util.getUUID

class ZioApplication: Application() {
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        instance = this
        // Must run before any preference read or write, including the UUID lookup just below.
        CushyStorage.DefaultPrefs.init(this)
        val uuid = CushyStorage.DefaultPrefs.getString(PREF_UUID, "")!!
        // An absent key returns the "" default and counts as blank, so a new UUID is generated and
        // saved once; later launches reuse the stored value.
        if (uuid.isBlank()) {
            val newUUID = getUUID()
            Log.d(TAG, "UUID was blank, generated uuid = $newUUID")
            CushyStorage.DefaultPrefs.saveString(PREF_UUID, newUUID)
        } else {
            Log.d(TAG, "UUID = $uuid")
        }
        // Init Firebase:
        FirebaseApp.initializeApp(this)
        // Fetch the FCM token and log it:
        FirebaseMessaging.getInstance().token.addOnCompleteListener {  task ->
            if (!task.isSuccessful) {
                Log.e(TAG, "Fetching FCM registration token failed", task.exception)
            } else {
                Log.d(TAG, "Firebase token: ${task.result}")
            }
        }
    }

    public companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException,
         * and only this class can set it.
         */
        public lateinit var instance: ZioApplication
            private set

        /**
         * MainScope runs its coroutines on the main dispatcher under a supervisor job, so one
         * failing child does not cancel the others.
         */
        public var applicationScope: CoroutineScope = MainScope()
    }
}

internal const val TAG = "ZioApplication"
