/*
 * Loads a native ad for the given request info. load returns nothing, so the outcome arrives only
 * through the ResultCallback typed to NativeAd.
 */
package com.cytavel.ads.library_ads_base.adapter.callback

import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.NativeAd
import com.cytavel.ads.library_ads_base.core.ResultCallback

/**
 * High-level interface for performing advertising requests.
 */
interface AdLoadRequest {
    fun load(requestInfo: AdRequestInfo, callback: ResultCallback<NativeAd>)
}
