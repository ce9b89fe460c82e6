/*
 * Interstitial ad that delegates both display and event listening to an activity-aware adapter.
 */
package com.cytavel.ads.library_ads_base.core

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.commons.AdActivityAdapter
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardEventListener

class InterstitialAd(private val adResultAdapter: AdActivityAdapter) : BaseAdResult(adResultAdapter) {

    fun show(activity: Activity) =
        adResultAdapter.attachActivity(activity)

    /**
     * Calls the adapter's onAttach overload that takes a listener, not the AdParams overload
     * inherited from BaseAdResult.
     */
    fun setListener(listener: AdRewardEventListener) {
        adResultAdapter.onAttach(listener)
    }
}
