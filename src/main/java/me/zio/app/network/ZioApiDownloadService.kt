/*
 * Declares the APK download, a path relative to the base URL; @Streaming keeps the body
 * unbuffered.
 */
package me.zio.app.network

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming

interface ZioApiDownloadService {

    @GET("zio.apk")
    @Streaming
    fun downloadAutoupdateApk() : Call<ResponseBody>

}
