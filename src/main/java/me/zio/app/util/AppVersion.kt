/*
 * Reads the app's own package info from PackageManager to report its version code and name, and
 * gathers device brand, model and OS details into DeviceInfo. Both version functions use the
 * PackageInfoFlags overload on Android 13 and later and the int-flag overload below that. If the
 * lookup throws, they return null instead. The OS code name comes from reflecting over the
 * Build.VERSION_CODES constants, and getUUID returns a new random UUID string on each call.
 */
package me.zio.app.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import java.util.UUID

data class AppVersion(
    val versionCode: Long,
    val versionName: String?
)

// 현재 버전 구하기
fun getAppCurrentVersionCode(context: Context): Long? {
    return try {
        // Flags 0 asks for no extra package data; only the version fields are read.
        val pInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context
                .packageManager
                .getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0L)
                )
        } else {
            // 이전 버전의 Android의 경우
            context
                .packageManager
                .getPackageInfo(
                    context.packageName,
                    0
                )
        }

        // PackageInfoCompat folds the major version into the high bits of the Long on API 28 and
        // later, so the value may exceed Int range.
        PackageInfoCompat.getLongVersionCode(pInfo)
    } catch (_: Exception) {
        null
    }

}


// 현재 버전 구하기
fun getAppVersion(context: Context): AppVersion? {
    return try {
        val pInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context
                .packageManager
                .getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0L)
                )
        } else {
            // 이전 버전의 Android의 경우
            context
                .packageManager
                .getPackageInfo(
                    context.packageName,
                    0
                )
        }

        val currentVersionName = pInfo.versionName
        val currentVersionCode: Long = PackageInfoCompat.getLongVersionCode(pInfo)

        AppVersion(
            versionCode = currentVersionCode,
            versionName = currentVersionName
        )
    } catch (_: Exception) {
        null
    }
}


/**
 * SDK_INT -> String 구하기위한 함수
 */
private fun getCodeNameByApiLevel(apiLevel: Int): String {
    // Build.VERSION_CODES.Class 에 대한 침조 보유
    val versionCodesClass = Build.VERSION_CODES::class.java

    // Picks the first public constant whose int value equals apiLevel, so 33 yields "TIRAMISU". If
    // several constants share a value, the reflection order decides which name wins.
    val field = versionCodesClass.fields.firstOrNull {
        it.getInt(Build.VERSION_CODES::class) == apiLevel
    }

    // Return the name of the matching field, or a default message if not found
    return field?.name ?: "UNKNOWN"
}

/**
 * 디바이스 정보 구하기
 */
fun getDeviceInfo(): DeviceInfo {
    return DeviceInfo(
        deviceBrand = Build.BRAND,
        modelName = Build.MODEL,
        osVersionName = getCodeNameByApiLevel(Build.VERSION.SDK_INT),
        osVersionRelease = Build.VERSION.RELEASE,
        osSdkInt =  Build.VERSION.SDK_INT.toString()
    )
}


/**
 * 새 UUID 만들기
 */
fun getUUID(): String {
    return UUID.randomUUID().toString()
}
