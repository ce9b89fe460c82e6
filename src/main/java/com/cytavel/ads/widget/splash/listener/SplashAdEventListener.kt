/*
 * Optional callbacks for a splash ad becoming ready, being dismissed or finishing loading, all
 * defaulting to no-ops.
 */
package com.cytavel.ads.widget.splash.listener

interface SplashAdEventListener {
    /** 广告页加载完毕 **/
    fun onAdReady(ad: SplashAd){}

    /** 广告页广告关闭或点击了解广告**/
    fun onAdDismiss(){}

    /** 广告页广告请求资源完毕**/
    fun onAdLoad(){}
}
