/*
 * Optional callbacks for a splash ad being shown and for its remaining ready time, both defaulting
 * to no-ops.
 */
package com.cytavel.ads.widget.splash.listener

interface SplashAdStateListener {
    /** 广告页加载完毕 **/
    fun onAdShow(ad: SplashAd) {}

    fun onAdProgress(ad: SplashAd, leftReadyTime: Int) {}

}
