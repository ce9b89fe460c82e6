/*
 * Contract for a splash-ad presenter. The owner registers an event listener, calls showAd to load
 * and display the ad into a view, and forwards host lifecycle calls to it.
 */
package com.cytavel.ads.widget.splash.handler

import android.content.Context
import android.view.View
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.OnAdSplashNewEventListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.widget.splash.hotsplash.SplashConfig

interface SplashPresenter {

    fun showAd(
        callback: BaseAdView,
        splashView: View,
        waitTime: Number,
        splashConfig: SplashConfig
    )

    fun setEventListener(listener: OnAdSplashNewEventListener)

    fun prepare(creative: HBAdCreativeBean, context: Context)

    /**
     * Has an empty default body, so implementers need not override it.
     */
    fun onStart() {

    }

    fun getImageLoadListener(): ImageLoadListener?

    fun getVideoListener(): HBAdVideoTemplate.VideoListener?

    fun onResume()

    fun onPause()

    fun onStop()

    fun onDestroy()
}
