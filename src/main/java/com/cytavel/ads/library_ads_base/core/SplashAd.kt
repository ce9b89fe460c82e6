/*
 * Splash ad that shows itself by passing an activity to its adapter and forwards a listener
 * through the adapter's onAttach.
 */
package com.cytavel.ads.library_ads_base.core

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.base.AdAdapter
import com.cytavel.ads.library_ads_base.adapter.base.AdEventListener

class SplashAd(private val adResultAdapter: AdAdapter) : BaseAdResult(adResultAdapter) {
    fun show(activity: Activity) =
        adResultAdapter.attachActivity(activity)

    fun setListener(listener: AdEventListener) =
        adResultAdapter.onAttach(listener)
}
