/*
 * Builds a Retrofit instance for a base URL, using the client from the shared ads config and Gson
 * for JSON conversion.
 */
package com.cytavel.ads.base.http

import com.cytavel.ads.util.AdsManager
import retrofit2.Retrofit

object BaseRetrofit {
    fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(AdsManager.adsConfig.buildClient())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .build()
    }
}
