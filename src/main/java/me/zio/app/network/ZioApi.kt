/*
 * Holds both Retrofit services, each created lazily on first access from the shared Retrofit
 * builders.
 */
package me.zio.app.network

object ZioApi {
    val retrofitService: ZioApiService by lazy { retrofit.create(ZioApiService::class.java) }
    val retrofitDownloadService: ZioApiDownloadService by lazy { retrofitDownload.create(ZioApiDownloadService::class.java) }

}
