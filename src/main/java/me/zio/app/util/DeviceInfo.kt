/*
 * Holds device brand, model, OS code name, release and SDK level as strings.
 */
package me.zio.app.util

data class DeviceInfo(
    val deviceBrand: String,
    val modelName: String,
    val osVersionName: String,
    val osVersionRelease: String,
    val osSdkInt: String
)
