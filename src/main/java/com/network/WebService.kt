/*
 * Builds a single Retrofit client that uses HttpClientController's HTTP client and Gson
 * conversion, and hands out the IRetrofitService proxy made from it.
 */
package com.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class WebService {
    private lateinit var iRetrofitService: IRetrofitService

    companion object {
        /**
         * Built on first access; LazyThreadSafetyMode.NONE takes no lock.
         */
        val instance: WebService by lazy(mode = LazyThreadSafetyMode.NONE) {
            return@lazy WebService()
        }
    }

    fun getService(): IRetrofitService {
        return iRetrofitService
    }

    /**
     * Runs at construction, so getService never sees the lateinit field unset.
     */
    init {
        init("https://www.google.com/")
    }

    private fun init(baseUrl: String) {
        val retrofit = createRetrofit(baseUrl)

        iRetrofitService = retrofit.create(IRetrofitService::class.java)
    }

    private fun createRetrofit(baseUrl: String): Retrofit {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(HttpClientController.instance.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit
    }
}
