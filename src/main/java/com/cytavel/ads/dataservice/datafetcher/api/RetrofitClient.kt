/*
 * Builds a download service on the ads config's Retrofit. Callers pass an absolute URL, which @Url
 * uses in place of the base URL.
 */
package com.cytavel.ads.dataservice.datafetcher.api

import com.cytavel.ads.base.http.RetrofitFactory
import com.cytavel.ads.util.AdsManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/** Downloads of creative files (images, videos, animations) by their full URL. */
object RetrofitClient {

    interface DownloadService {
        @Streaming
        @GET
        fun download(@Url url: String?): Call<ResponseBody>
    }

    @JvmStatic
    fun downloadService(): DownloadService =
        RetrofitFactory.create(AdsManager.getAdsConfig().getRetrofit(), DownloadService::class.java)
}
