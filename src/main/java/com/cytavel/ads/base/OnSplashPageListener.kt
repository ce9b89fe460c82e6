/*
 * Splash page callbacks: a plain page event, a view click with its creative, and a creative paired
 * with its SplashAd.
 */
package com.cytavel.ads.base

import android.view.View
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.widget.splash.listener.SplashAd

interface OnSplashPageListener {

    fun onSplashPageEvent()

    fun onSplashPageViewClicked(view: View, hbAdCreativeBean: HBAdCreativeBean)

    fun onSplashPageAdEvent(hbAdCreativeBean: HBAdCreativeBean,adView: SplashAd)
}
