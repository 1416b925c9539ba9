@file:JvmName("ZioApiServiceKt")

package me.zio.app.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Must end with "/" or Retrofit rejects it as a base URL. The system property zio.baseUrl, where
 * set, points the app at another server.
 */
private const val BASE_URL = "https://app-backend.example/"

private const val APK_PATH = "zio.apk"

val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
/**
 * The read timeout limits the gap between reads, not the total call time.
 */
val okHttpClient: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(120, TimeUnit.SECONDS)
    .build()
/**
 * Scalars comes first, so String types stay plain text and everything else falls through to Moshi.
 */
internal val retrofit = Retrofit.Builder()
    .addConverterFactory(ScalarsConverterFactory.create())
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .client(okHttpClient)
    .baseUrl(System.getProperty("zio.baseUrl", BASE_URL))
    .build()

/**
 * Has no converters and uses a default client, so these timeouts don't apply and only ResponseBody
 * results work.
 */
val retrofitDownload: Retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty("zio.baseUrl", BASE_URL))
    .build()
