/*
 * One OkHttpClient is built when instance is first read, with 60 second connect, read and write
 * timeouts. Sharing that client lets calls reuse its connections and threads.
 */
package com.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class HttpClientController {
    val httpClient: OkHttpClient

    companion object {
        val instance: HttpClientController by lazy(mode = LazyThreadSafetyMode.NONE) {
            return@lazy HttpClientController()
        }
    }

    init {
        // Uploading a photo and computing its mask may take a while.
        httpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
