/*
 * Declares the backend endpoints for update checks, Firebase token registration and the UUID hook,
 * and builds the shared Moshi, OkHttp and Retrofit objects behind them. ZioApi turns these
 * Retrofit instances into services on first use.
 */
package me.zio.app.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import me.zio.app.model.answers.ServerAnswerCheckUpdate
import me.zio.app.model.answers.ServerAnswerGeneral
import me.zio.app.model.requests.DeviceUuid
import me.zio.app.model.requests.TokenRefresh

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface ZioApiService {

    @Headers("Content-Type: application/json")
    @GET("push/check_updates.php")
    suspend fun checkUpdatesAvailable() : ServerAnswerCheckUpdate

    @Headers("Content-Type: application/json")
    @POST("push/device.php")
    suspend fun sendFirebaseToken(@Body tokenRefresh : TokenRefresh) : String

    @Headers("Content-Type: application/json")
    @POST("push/send_uuid_on_webview_hook.php")
    suspend fun sendUuidOnWebViewHook(@Body uuid : DeviceUuid) : ServerAnswerGeneral

}

/**
 * Must end with "/" or Retrofit rejects it as a base URL. The system property zio.baseUrl, where
 * set, points the app at another server.
 */
private const val BASE_URL = "https://app-backend.example/"

private const val APK_PATH = "zio.apk"

/**
 * Reflection-based Kotlin adapters let Moshi map the request and answer data classes.
 */
val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
/**
 * Calls may wait up to two minutes between reads, but fail after thirty seconds without a
 * connection.
 */
val okHttpClient: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(120, TimeUnit.SECONDS)
    .build()
/**
 * Scalars comes before Moshi, so String results are read as plain text, while data classes fall
 * through to Moshi.
 */
internal val retrofit = Retrofit.Builder()
    .addConverterFactory(ScalarsConverterFactory.create())
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .client(okHttpClient)
    .baseUrl(System.getProperty("zio.baseUrl", BASE_URL))
    .build()

/**
 * Has no converters or custom client, so it only yields ResponseBody results and runs without the
 * timeouts above.
 */
val retrofitDownload: Retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty("zio.baseUrl", BASE_URL))
    .build()
