/*
 * Declares the ad server's Retrofit calls, each posted to the base URL, so the body decides what
 * the server does. getInstance builds the service on whatever Retrofit the ads config returns at
 * call time, so a changed config takes effect on the next lookup. AdApiClient gives Java callers
 * the same lookup.
 */
package com.cytavel.ads.dataservice.datafetcher.api

import com.cytavel.ads.base.http.RetrofitFactory
import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.datafetcher.request.ReportFeedbackRequest
import com.cytavel.ads.dataservice.datafetcher.request.ReportRequest
import com.cytavel.ads.dataservice.datafetcher.request.XiaomiAppStoreLinkRequest
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.util.AdsManager
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The ad server's actions (the action is in each request body), on the Retrofit of the ads config
 * (BaseAdConfig.getRetrofit).
 */
interface AdApiService {

    /**
     * A relative URL of "." resolves to the Retrofit base URL itself.
     */
    @POST(".")
    fun fetchAds(@Body request: HBAdRequest): Call<HiResponse<HBAdContent>>

    @POST(".")
    fun report(@Body request: ReportRequest): Call<HiResponse<Any>>

    @POST(".")
    fun reportFeedback(@Body request: ReportFeedbackRequest): Call<HiResponse<Any>>

    @POST(".")
    fun getXiaomiAppStoreLink(@Body request: XiaomiAppStoreLinkRequest): Call<HiResponse<String>>

    /**
     * Returns the unstarted Call from getXiaomiAppStoreLink unchanged.
     */
    fun requestXiaomiAppStoreLink(request: XiaomiAppStoreLinkRequest) = getXiaomiAppStoreLink(request)

    companion object {
        // Reads AdsManager's config on every call instead of keeping a service, so no instance
        // outlives a config change.
        @JvmStatic
        fun getInstance(): AdApiService =
            RetrofitFactory.create(AdsManager.getAdsConfig().getRetrofit(), AdApiService::class.java)
    }
}

/**
 * Forwards to AdApiService.getInstance for Java callers.
 */
object AdApiClient {
    @JvmStatic
    fun getService(): AdApiService = AdApiService.getInstance()
}
