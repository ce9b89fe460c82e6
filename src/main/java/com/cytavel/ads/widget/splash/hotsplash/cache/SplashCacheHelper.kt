/*
 * Forwards splash caching requests to the preloaders. cacheAd stamps the current wall-clock time
 * on SplashPreloader before asking it to preload the unit, while cacheSplash and cacheSourceBean
 * pass their arguments straight to HotSplashPreloader.preload and SplashPreloader.previewAd.
 */
package com.cytavel.ads.widget.splash.hotsplash.cache

import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.widget.splash.hotsplash.loader.HotSplashPreloadApi.PreloadCallback
import com.cytavel.ads.widget.splash.hotsplash.loader.HotSplashPreloader
import com.cytavel.ads.widget.splash.hotsplash.loader.SplashPreloader

object SplashCacheHelper {

    /**
     * 热启动加载广告
     */
    fun cacheAd(adUnitId: String) {
        //缓存开屏广告
        SplashPreloader.setStartTime(System.currentTimeMillis())
        // The start time is recorded before the preload request is made.
        SplashPreloader.preloadAd(adUnitId)
    }


    fun cacheSplash(adUnitId: String, pageID: String, callback: PreloadCallback) {
        HotSplashPreloader.preload(adUnitId, pageID, callback)
    }

    fun cacheSourceBean(adSourceBean: HBAdSourcesBean, callback: PreloadCallback) {
        SplashPreloader.previewAd(adSourceBean, callback)
    }
}
