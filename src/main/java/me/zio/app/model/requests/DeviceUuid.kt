/*
 * Request body carrying the device id, sent as JSON under device_unique_id.
 */
package me.zio.app.model.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceUuid(
    @Json(name = "device_unique_id") val deviceUuid : String
)
