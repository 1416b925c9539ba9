/*
 * Request body pairing the device id with its Firebase token, both sent as snake_case JSON keys.
 */
package me.zio.app.model.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokenRefresh(
    @Json(name = "device_unique_id") val deviceUuid : String,
    @Json(name = "firebase_token") val firebaseToken : String
)
