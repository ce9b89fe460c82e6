/*
 * Callback for a splash ad closing; its only method defaults to doing nothing.
 */
package com.cytavel.ads.widget.splash.listener

interface SplashAdCloseListener {
    fun onAdClose(ad: SplashAd){}

}
