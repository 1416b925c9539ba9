/*
 * Moshi model for an update-check reply; both JSON fields are required and non-null.
 */
package me.zio.app.model.answers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerAnswerCheckUpdate(
    @Json(name = "version_code")
    val versionCode: Int,
    @Json(name = "message")
    val answerMessage: String
)
