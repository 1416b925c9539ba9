package me.zio.app.network

import me.zio.app.model.answers.ServerAnswerCheckUpdate
import me.zio.app.model.answers.ServerAnswerGeneral
import me.zio.app.model.requests.DeviceUuid
import me.zio.app.model.requests.TokenRefresh

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface ZioApiService {

    @Headers("Content-Type: application/json")
    @GET("push/check_updates.php")
    suspend fun checkUpdatesAvailable() : ServerAnswerCheckUpdate

    /**
     * A String return type is taken by the scalars converter, so this yields the raw response
     * text.
     */
    @Headers("Content-Type: application/json")
    @POST("push/device.php")
    suspend fun sendFirebaseToken(@Body tokenRefresh : TokenRefresh) : String

    /**
     * The body goes through Moshi, while the reply is decoded into ServerAnswerGeneral.
     */
    @Headers("Content-Type: application/json")
    @POST("push/send_uuid_on_webview_hook.php")
    suspend fun sendUuidOnWebViewHook(@Body uuid : DeviceUuid) : ServerAnswerGeneral

}
