/*
 * Wraps the ad service's Calls as suspending functions. Each method looks up the service anew and
 * awaits the response, so the class itself holds no state.
 */
package com.cytavel.ads.dataservice.datafetcher.api

import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.datafetcher.request.ReportRequest
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitResponse

/** Runs the ad server's calls in coroutines. */
class FetcherProvider {

    suspend fun fetchAds(request: HBAdRequest): HiResponse<HBAdContent> =
        AdApiService.getInstance().fetchAds(request).awaitResponse()

    suspend fun report(request: ReportRequest): HiResponse<Any> =
        AdApiService.getInstance().report(request).awaitResponse()

    companion object {
        // One shared instance, used by AdFetcher.
        val provider = FetcherProvider()
    }
}
