/*
 * Moshi model for a generic server reply: a required numeric code plus text.
 */
package me.zio.app.model.answers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerAnswerGeneral(
    @Json(name = "answer_code")
    val answerCode: Int,
    @Json(name = "answer_text")
    val answerText: String
)
