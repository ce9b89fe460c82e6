/*
 * Receives a loaded NativeAd result, or a failure code and message. Both callbacks take optional
 * string extras, which default to null when callers omit them.
 */
package com.cytavel.ads.library_ads_base.adapter.callback

import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.NativeAd

interface AdResultListener {
    fun onAdLoaded(result: AdResult<NativeAd>, extras: Map<String, String>? = null)
    fun onAdFailed(code: Int, message: String, extras: Map<String, String>? = null)
}
