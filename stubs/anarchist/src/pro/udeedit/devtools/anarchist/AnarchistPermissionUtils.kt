// Stand-in for the permission library pro.udeedit.devtools.anarchist, which no registry serves:
// only the members that MainActivity calls, checking and requesting permissions through AndroidX.
package pro.udeedit.devtools.anarchist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

enum class AnarchistPermissionStatus {
    ALLOWED,
    /** Not granted yet: requested, or denied once and may be asked again. */
    DENIED,
    DENIED_PERMANENTLY
}

class AnarchistPermissionResponse(val finalStatus: AnarchistPermissionStatus)

object AnarchistPermissionUtils {
    /**
     * Requests those of [permissions] that are not granted. [isResult] marks the call from
     * onRequestPermissionsResult, which only reads the outcome. A permission asked for before,
     * still missing, for which Android shows no rationale, is denied for good: Android no longer
     * asks the user for it.
     */
    fun checkAndRequestPermissions(
        activity: Activity,
        permissions: List<String>,
        requestCode: Int,
        isResult: Boolean = false
    ): AnarchistPermissionResponse {
        val asked = activity.getSharedPreferences("anarchist_permissions", Context.MODE_PRIVATE)
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        val status = when {
            missing.isEmpty() -> AnarchistPermissionStatus.ALLOWED
            missing.any { asked.getBoolean(it, false) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                AnarchistPermissionStatus.DENIED_PERMANENTLY
            else -> AnarchistPermissionStatus.DENIED
        }
        if (status == AnarchistPermissionStatus.DENIED && !isResult) {
            asked.edit().apply { missing.forEach { putBoolean(it, true) } }.apply()
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
        return AnarchistPermissionResponse(status)
    }

    /** Opens the app's settings screen, where the user can allow what was denied for good. */
    fun askUserToRequestPermissionExplicitly(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
        )
    }
}
