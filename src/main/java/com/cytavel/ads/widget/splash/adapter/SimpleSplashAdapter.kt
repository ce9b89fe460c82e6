/*
 * Adapts a third-party NativeAd to the members SplashAdapter offers, reading everything live from
 * the ad's view. register remembers one SplashAd, and onClickResult passes only that instance on,
 * first as shown to the state listener, then as ready to the click-eye listener.
 */
package com.cytavel.ads.widget.splash.adapter

import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.library_ads_base.core.NativeAd
import com.cytavel.ads.widget.splash.listener.SplashAd
import com.cytavel.ads.widget.splash.listener.SplashAdEventListener
import com.cytavel.ads.widget.splash.listener.SplashAdStateListener

/**
 * A third-party network's splash ad: its rendered view is the splash; it has no click-eye
 * check, and once registered it is handed to the click-eye listener on each result.
 */
class SimpleSplashAdapter(private val nativeAd: NativeAd) {

    private var eventListener: SplashAdEventListener? = null
    private var stateListener: SplashAdStateListener? = null
    private var registered: SplashAd? = null

    val splashView: View?
        get() = nativeAd.getView()

    /**
     * Ready once the network has produced a view; splashSize is that view's current size, which
     * stays 0 by 0 until it is laid out.
     */
    val isReady: Boolean
        get() = nativeAd.getView() != null

    val splashSize: IntArray?
        get() = nativeAd.getView()?.let { intArrayOf(it.width, it.height) }

    val skipView: View?
        get() = null

    fun setClickEyeListener(listener: SplashAdEventListener) {
        eventListener = listener
    }

    fun setListener(listener: SplashAdStateListener) {
        stateListener = listener
    }

    fun attachTo(viewGroup: ViewGroup) {
        val view = nativeAd.getView() ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        viewGroup.addView(view)
    }

    fun register(ad: SplashAd) {
        registered = ad
    }

    fun onClickResult(ad: SplashAd, type: Int) {
        // Identity comparison, so an equal but different SplashAd is ignored, and with nothing
        // registered nothing is sent.
        if (registered === ad) {
            stateListener?.onAdShow(ad)
            eventListener?.onAdReady(ad)
        }
    }
}
