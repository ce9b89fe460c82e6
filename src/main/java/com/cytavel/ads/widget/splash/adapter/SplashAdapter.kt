/*
 * Wraps one creative's splash view with an HBClickEyeViewManager built from the same source and
 * creative, and hands readiness, size, attachment and the availability check to it. The
 * SplashSession created here is the manager's result listener and is exposed, so the click-eye
 * outcome can be read from it. register shows the click-eye window and marks one SplashAd;
 * onClickResult forwards only for that ad, and unregister clears it.
 */
package com.cytavel.ads.widget.splash.adapter

import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.R
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.template.manager.HBClickEyeViewManager
import com.cytavel.ads.widget.splash.listener.SplashAd
import com.cytavel.ads.widget.splash.listener.SplashAdEventListener
import com.cytavel.ads.widget.splash.listener.SplashAdStateListener
import com.cytavel.ads.widget.splash.session.SplashSession

/**
 * A splash creative shown in [adView], with its click-eye window: the splash registers itself when
 * it ends in a way that allows the click-eye, and the click-eye listener hears that it is ready.
 */
class SplashAdapter(
    private val adView: BaseAdView,
    val splashView: View,
    adSource: HBAdSourcesBean,
    creative: HBAdCreativeBean
) {
    /**
     * Declared before clickEye because property initializers run in order and the manager is built
     * with this session.
     */
    val resultListener = SplashSession(creative)
    private val clickEye = HBClickEyeViewManager(adView.context, adSource, creative, resultListener)
    private var stateListener: SplashAdStateListener? = null
    private var registered: SplashAd? = null

    val isReady: Boolean
        get() = clickEye.isAvailable()

    val splashSize: IntArray
        get() = clickEye.getClickEyeSize()

    /**
     * Looked up in adView, so it is null until a view with that id exists there.
     */
    val skipView: View?
        get() = adView.findViewById(R.id.on_skip_view)

    fun setClickEyeListener(listener: SplashAdEventListener) = clickEye.setClickEyeListener(listener)

    fun setListener(listener: SplashAdStateListener) {
        stateListener = listener
    }

    fun attachTo(viewGroup: ViewGroup) = clickEye.attachTo(viewGroup)

    fun checkClickEye(): Pair<Int, String> = clickEye.checkAvailability()

    fun register(ad: SplashAd) {
        registered = ad
        clickEye.showClickEye()
    }

    fun unregister(ad: SplashAd) {
        // Only the registered ad clears the mark, so a late unregister from an older ad leaves a
        // newer registration in place.
        if (registered === ad) registered = null
    }

    fun onClickResult(ad: SplashAd, type: Int) {
        if (registered === ad) {
            stateListener?.onAdShow(ad)
            clickEye.onSplashAdReady(ad)
        }
    }
}
