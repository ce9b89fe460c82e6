/*
 * The suspending entry point for ad requests. Both methods pass the request to the shared
 * FetcherProvider, which runs the Retrofit call and waits for its response.
 */
package com.cytavel.ads.dataservice.datafetcher

import com.cytavel.ads.dataservice.datafetcher.api.FetcherProvider
import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.networking.http.core.HiResponse

/** Fetches ad sources from the ad server. */
object AdFetcher {

    suspend fun fetch(request: HBAdRequest): HiResponse<HBAdContent> = FetcherProvider.provider.fetchAds(request)

    /** The splash's request: the same call, the splash request carries its own action and session. */
    suspend fun fetchForSplash(request: HBAdRequest): HiResponse<HBAdContent> = fetch(request)
}
