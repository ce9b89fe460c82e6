/*
 * Starts loading for an AdRequest and reports the outcome to an AdResultListener.
 */
package com.cytavel.ads.library_ads_base.adapter.callback

import com.cytavel.ads.library_ads_base.adapter.AdRequest

interface AdLoader {
    fun loadAd(request: AdRequest, listener: AdResultListener)
}
