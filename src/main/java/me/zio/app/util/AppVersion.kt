package me.zio.app.util

/**
 * versionName stays nullable because PackageInfo.versionName may be null.
 */
data class AppVersion(
    val versionCode: Long,
    val versionName: String?
)
